/*
 * A continuation frame for BlockDevice.await. On resume it stores the result, sets the label's top
 * bit and reenters await with false and this frame.
 */
package unnamed;

public final class ResultSuspendContinuation extends BaseContinuation {
    public boolean flag;
    public Object result;
    public int label;
    public final BlockDevice owner;

    public ResultSuspendContinuation(BlockDevice blockDevice, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = blockDevice;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.owner.await(false, this);
    }
}
