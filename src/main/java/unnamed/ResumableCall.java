/*
 * Continuation bound to a DiskBootSetup that re-enters its writeImageData when resumed; its public
 * fields are left for that method's use.
 */
package unnamed;

public final class ResumableCall extends BaseContinuation {
    public BlockDevice2 device;
    public byte[] buffer;
    public int offset;
    public int count;
    public long total;
    public Object result;
    public int state;
    public final DiskBootSetup owner;

    public ResumableCall(DiskBootSetup diskBootSetup, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = diskBootSetup;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Stores the resumed value, sets the top bit of state while keeping its other bits, then
        // calls writeImageData with a null first argument and this object.
        this.state |= Integer.MIN_VALUE;
        return owner.writeImageData(null, this);
    }
}
