/*
 * Continuation state for a suspending transfer on BlockDevice. The fields hold the values kept
 * across suspensions, and invokeSuspend re-enters transfer with this object.
 */
package unnamed;

public final class SuspendInvokeContinuation extends BaseContinuation {
    public int remaining;
    public boolean flag;
    public Object result;
    public int label;
    public long position;
    public byte[] buffer;
    public TransferState state;
    public int offset;
    public int length;
    public int index;
    public int count;
    public int chunk;
    public final BlockDevice owner;

    public SuspendInvokeContinuation(BlockDevice blockDevice, BaseContinuation continuation) {
        super(continuation);
        this.owner = blockDevice;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Setting the sign bit of label follows the Kotlin coroutine convention for flagging a
        // resumed call, so transfer can recognize this continuation instead of starting anew.
        this.label |= Integer.MIN_VALUE;
        return this.owner.transfer(0L, null, 0, 0, false, this);
    }
}
