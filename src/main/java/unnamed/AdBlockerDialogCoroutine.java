/*
 * Shows a dialog that cannot be cancelled on the current MyMainActivity, running as the body of a
 * coroutine. invoke builds a new instance through create and runs invokeSuspend on it at once, so
 * each invocation starts from a fresh lambda. The title, message and button labels are looked up
 * through DialogHelper.getString. The finished dialog goes to DialogHelper.showDialog after
 * builder.show() has displayed it.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torbera.commons.MyMainActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class AdBlockerDialogCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public AdBlockerDialogCoroutine(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is ignored. Each call makes a new instance with arity 2, bound only
        // to the given completion.
        return new AdBlockerDialogCoroutine(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        AdBlockerDialogCoroutine coroutine = (AdBlockerDialogCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The suspend result is discarded; invoke always reports Unit to its caller.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        CoroutineUtils.throwOnFailure(result);

        MyMainActivity current = MyMainActivity.current;

        MyMainActivity activity = MyMainActivity.current;
        // With no current activity the dialog has no window to attach to, so the coroutine ends
        // quietly with Unit.
        if (activity == null) {
            return unit;
        }

        // setCancelable(false) stops the back key and outside taps from dismissing the dialog, so
        // only its two buttons close it.
        AlertDialog.Builder builder = (new AlertDialog.Builder(activity, StyleRes.MyDialogTheme)).setCancelable(false);
        DialogHelper helper = DialogHelper.instance;

        String text = DialogHelper.getString(StringResources.error);

        builder = builder.setTitle(text);

        text = DialogHelper.getString(StringResources.ad_blocker_detected_msg);

        builder = builder.setMessage(text);

        text = DialogHelper.getString(StringResources.ok);

        // The two buttons get separate DialogButtonListener instances. They differ only in the
        // integer passed in: 1 for the positive button and 2 for the negative one.
        DialogInterface.OnClickListener positiveListener = new DialogButtonListener(1);
        builder = builder.setPositiveButton(text, positiveListener);

        text = DialogHelper.getString(StringResources.contact_support);

        DialogInterface.OnClickListener negativeListener = new DialogButtonListener(2);
        builder = builder.setNegativeButton(text, negativeListener);
        AlertDialog dialog = builder.show();

        DialogHelper.showDialog(dialog);
        return unit;
    }
}
