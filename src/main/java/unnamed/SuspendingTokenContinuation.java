/*
 * Continuation that keeps the state of LocalFileRepository.resolve across a suspension by saving a
 * flag and a name. On resume it stores the result and calls resolve on the owner again with a null
 * argument and this object.
 */
package unnamed;

public final class SuspendingTokenContinuation
extends BaseContinuation {
    public final LocalFileRepository owner;
    public Object result;
    public int label;
    public boolean savedFlag;
    public String savedName;

    /**
     * The owner is the repository whose resolve is resumed.
     */
    public SuspendingTokenContinuation(LocalFileRepository localFileRepository, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = localFileRepository;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Marks the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolve(null, this);
    }
}
