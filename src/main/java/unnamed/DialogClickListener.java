/*
 * Dialog click handler that dismisses the dialog and then launches the stored action as a
 * coroutine in a scope built from IoDispatcher. The variant stored at construction picks
 * CoroutineBlock kind 2 for 0 and kind 3 for any other value. Any throwable from dismissing or
 * launching is recorded to Crashlytics rather than escaping the click.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Function1 $action;
    public final int $which;

    public DialogClickListener(Function1 action, int which) {
        this.$which = which;
        this.$action = action;
    }

    /**
     * The which value from the dialog is ignored; only the value stored at construction chooses
     * the branch.
     */
    public final void onClick(DialogInterface dialog, int which) {
        switch ($which) {
            case 0:
                try {
                    dialog.dismiss();
                    CoroutineDispatcher mainDispatcher = DispatcherHolder.mainDispatcher;
                    CoroutineLauncher.launch(KotlinUtils.createScope(IoDispatcher.INSTANCE), null, null,
                            new CoroutineBlock(2, this.$action, null), 3);
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            default:
                try {
                    dialog.dismiss();
                    CoroutineDispatcher mainDispatcher = DispatcherHolder.mainDispatcher;
                    CoroutineLauncher.launch(KotlinUtils.createScope(IoDispatcher.INSTANCE), null, null,
                            new CoroutineBlock(3, this.$action, null), 3);
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
        }
    }
}
