/*
 * Continuation that holds the state of StorageProbe.findBlockDevicePath between suspensions, and
 * re-enters that method when it is resumed.
 */
package unnamed;

public final class StringContinuation extends BaseContinuation {
    public final StorageProbe self;
    /**
     * The low bits hold the step to resume from; the sign bit is set on each resume.
     */
    public int label;
    public Object result;
    public String firstString;
    public String secondString;
    public String thirdString;

    public StringContinuation(StorageProbe self, BaseContinuation completion) {
        super(completion);
        this.self = self;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The result must be stored before re-entry, because findBlockDevicePath reads it from
        // this object.
        this.result = result;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit and leaves the step bits as they
        // were.
        this.label |= Integer.MIN_VALUE;
        return self.findBlockDevicePath(this);
    }
}
