/*
 * Holds the state for resuming StorageProbe.readDeviceSize after it suspends: the resumed result,
 * the label and saved fields.
 */
package unnamed;

public final class RequestContinuation extends BaseContinuation {
    public Object result;
    public int label;
    public final StorageProbe owner;
    public String key;
    public String name;
    public long offset;

    public RequestContinuation(StorageProbe storageProbe, BaseContinuation baseContinuation) {
        super(baseContinuation);
        owner = storageProbe;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this continuation as being resumed, not freshly
        // created.
        this.label |= Integer.MIN_VALUE;
        // The call passes null arguments and this continuation, so the resumed call works from the
        // state stored here.
        return this.owner.readDeviceSize(null, null, this);
    }
}
