package unnamed;

public final class ReceiverContinuation extends lt {
    public final rj owner;
    public so2 sourceFlow;
    public Object result;
    public int stateBits;

    public ReceiverContinuation(rj owner, lt completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit before re-entering owner.g, which receives a null argument and this
        // continuation.
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.g(null, this);
    }
}
