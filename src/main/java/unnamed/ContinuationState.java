/*
 * Holds the resume value and step label for a suspended call made on a CoinsBottomSheetFragment.
 * On resume it stores the value and hands itself, with the owner fragment, back to the static
 * CoinsBottomSheetFragment.resumeWork.
 */
package unnamed;

public final class ContinuationState extends BaseContinuation {
    public Object result;
    public int label;
    public final CoinsBottomSheetFragment owner;

    public ContinuationState(CoinsBottomSheetFragment coinsBottomSheetFragment, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = coinsBottomSheetFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit flags that the suspended call is being resumed
        this.label |= 0x80000000;
        return CoinsBottomSheetFragment.resumeWork(this.owner, this);
    }
}
