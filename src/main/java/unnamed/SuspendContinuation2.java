/*
 * Holds the suspended state of AdsManager.prepareInterstitial between resumptions: the last
 * result, a state label and a ConsentActivityHolder kept across the suspension.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class SuspendContinuation2 extends BaseContinuation {
    public ConsentActivityHolder sink;
    public Object result;
    public int state;

    public SuspendContinuation2(Continuation continuation) {
        super(continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the high bit marks this call as a resumption, letting prepareInterstitial tell
        // it from a fresh call when it is re-entered with this same object.
        this.state |= Integer.MIN_VALUE;
        return AdsManager.prepareInterstitial(this);
    }
}
