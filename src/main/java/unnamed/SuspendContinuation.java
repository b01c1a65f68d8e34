/*
 * Continuation that holds the state of SdCardBlockDevice.checkDeviceExists between suspensions,
 * and re-enters that method when it is resumed.
 */
package unnamed;

public final class SuspendContinuation extends BaseContinuation {
    public final SdCardBlockDevice owner;
    public int label;
    public Object result;

    public SuspendContinuation(SdCardBlockDevice owner, BaseContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The result is stored first so that checkDeviceExists can read it from this object when
        // it is re-entered.
        this.result = result;
        // Sets only the sign bit, and leaves the step held in the lower bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return owner.checkDeviceExists(this);
    }
}
