/*
 * Continuation that keeps the state of FileSystemAccess.lookup across a suspension by saving a
 * flag and a name. On resume it stores the result and calls lookup on the owner again with a null
 * argument and this object.
 */
package unnamed;

public final class SuspendingNameContinuation extends BaseContinuation {
    public boolean savedFlag;
    public String savedName;
    public final FileSystemAccess owner;
    public Object result;
    public int label;

    /**
     * The owner is the instance whose lookup is resumed.
     */
    public SuspendingNameContinuation(FileSystemAccess fileSystemAccess, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = fileSystemAccess;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Marks the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        return this.owner.lookup(null, this);
    }
}
