/*
 * Runs one of nine small UI or storage actions from a single suspend-lambda class, picked by kind,
 * with target cast to whatever that action needs. invoke makes a fresh copy through create and
 * runs invokeSuspend at once, returning Unit whatever the action returned. The actions are
 * completing a holder, setting flags, launching IO-scope coroutines, opening a browser chooser or
 * the store listing, checking that a source file is readable, opening a partition and running a
 * callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torbera.rufus.MainActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ActionContinuation extends SuspendLambda implements Function1<Object, Object> {
    // Selects which of the bundled actions this continuation runs
    public final int kind;
    public final Object target;

    /**
     * The int argument becomes kind; target must match the type that kind casts it to, or
     * invokeSuspend throws ClassCastException.
     */
    public ActionContinuation(Object obj, Continuation continuation, int i) {
        super(1, continuation);
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        ((ActionContinuation) create((Continuation) obj)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        return new ActionContinuation(this.target, continuation, this.kind);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when resumed with a failure result, before any action runs.
        CoroutineUtils.throwOnFailure(obj);
        int i = this.kind;
        Object obj2 = this.target;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                ((ConsentActivityHolder) obj2).complete(unit);
                break;
            case 1:
                ((Ref.BooleanRef) obj2).element = true;
                DiskBootSetup.actionHandled = true;
                break;
            case 2:
                // Starts the processing work on the IO scope instead of running it here, so this
                // case returns at once.
                CoroutineLauncher.launch(CommonUtils.scopeOf(IoDispatcher.instance), null, null, new ProcessingLaunchLambda(1, (ProcessingStartCoroutine) obj2, null), 3);
                break;
            case 3:
                try {
                    // If no activity can take the browsable VIEW chooser, the exception goes to
                    // Crashlytics and an error dialog is shown instead.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.app-vendor.example/contact.html"));
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.addFlags(268435456);
                    ((Activity) obj2).startActivity(Intent.createChooser(intent, null));
                    break;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    DialogHelper.showDialog(DialogHelper.getString(StringResources.error), DialogHelper.getString(StringResources.could_not_open_browser), DialogHelper.getString(StringResources.ok), null, null, null, 1016);
                    break;
                }
            case 4:
                // Lowers the pending byte count by 131072, clamped at zero: 200000 becomes 68928,
                // and 100000 becomes 0.
                DiskBootSetup.pendingBytes = Math.max(0L, DiskBootSetup.pendingBytes - 131072L);
                UriRandomAccessFile uriRandomAccessFile = (UriRandomAccessFile) obj2;
                try {
                    // The source is usable when its first and last bytes can be read
                    if (uriRandomAccessFile.length() > 0L) {
                        byte[] bArr = new byte[1];
                        if (uriRandomAccessFile.readAt(0L, bArr, 1) == 1 && uriRandomAccessFile.readAt(uriRandomAccessFile.length() - 1L, bArr, 1) == 1) {
                            break;
                        }
                    }
                } catch (Exception unused) {
                    // a failed read counts as an inaccessible source
                }
                // Reached when the file is empty, a one-byte read returns other than 1, or a read
                // throws; after reporting, null is returned instead of Unit.
                ErrorLogger.fail("Can not Access source file");
                return null;
            case 5:
                SectorUtils.openStoreListing((MainActivity) obj2);
                break;
            case 6:
                try {
                    // Opening a partition is refused while a USB connection state is held;
                    // otherwise the open runs on the IO scope.
                    if (UsbPermissionHelper.connectionState.get() != null) {
                        DiskBootSetup.showMessage(DialogHelper.getString(StringResources.please_eject_current_device_first));
                        break;
                    } else {
                        CoroutineLauncher.launch(CommonUtils.scopeOf(IoDispatcher.instance), null, null, new OpenPartitionLambda((UriRandomAccessSource) obj2, (Continuation) null, 0), 3);
                        break;
                    }
                } catch (Exception e2) {
                    e2.getMessage();
                    // The dialog text joins the partition failure string and the exception message
                    // on separate lines.
                    DialogHelper.showDialog(DialogHelper.getString(StringResources.error), StringHelpers.concat(DialogHelper.getString(StringResources.can_not_open_partition), "\n", e2.getMessage()), DialogHelper.getString(StringResources.ok), null, null, null, 1016);
                    break;
                }
            case 7:
                ((Function0) obj2).invoke();
                break;
            default:
                // Any kind above 7 marks the app as reviewed, drops the next prompt time, saves
                // with apply, then opens the store listing for the given Context.
                SharedPreferences.Editor editorEdit = DialogHelper.preferences.edit();
                editorEdit.putBoolean("reviewed", true);
                editorEdit.remove("next_review_prompt_time");
                editorEdit.apply();
                SectorUtils.openStoreListing((Context) obj2);
                break;
        }
        return unit;
    }
}
