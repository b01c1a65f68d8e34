/*
 * Resumes a suspended BlockDevice read: it stores the resume value and calls the owner's read
 * again with itself as the continuation.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteBufferContinuation extends BaseContinuation {
    public final BlockDevice owner;
    public ByteBuffer buffer;
    public Object result;
    public int state;

    public ByteBufferContinuation(BlockDevice blockDevice, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = blockDevice;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of state before calling back into read, which can then test it.
        this.state |= Integer.MIN_VALUE;
        return this.owner.read(null, this);
    }
}
