/*
 * Holds the suspend state for AdsManager.tryShowBanner: invokeSuspend stores the resumed result,
 * marks label, and passes this continuation back to tryShowBanner.
 */
package unnamed;

import com.torbera.commons.MyMainActivity;

import kotlin.coroutines.Continuation;

public final class MainActivityContinuation extends ContinuationImpl {
    public MyMainActivity activity;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing Integer.MIN_VALUE sets only the sign bit of label and keeps its lower bits.
        this.label |= Integer.MIN_VALUE;
        return AdsManager.tryShowBanner(this);
    }

    public MainActivityContinuation(Continuation continuation) {
        super(continuation);
    }
}
