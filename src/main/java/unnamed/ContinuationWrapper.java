/*
 * Holds suspension state for FileBlockDevice.openFile, whose fields keep that function's values
 * across suspension points. invokeSuspend stores the resumed result, sets the sign bit of label,
 * and calls openFile again with this object so it can continue where it stopped.
 */
package unnamed;

public final class ContinuationWrapper extends BaseContinuation {
    public int label;
    public FileBlockDevice parent;
    public Object result;
    public final FileBlockDevice receiver;
    public long[] arrayA;
    public int indexA;
    public long[] arrayB;
    public int indexB;
    public long timestamp;
    public Object stateA;
    public Object stateB;

    public ContinuationWrapper(FileBlockDevice source, BaseContinuation continuation) {
        super(continuation);
        this.receiver = source;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return FileBlockDevice.openFile(this.receiver, this);
    }
}
