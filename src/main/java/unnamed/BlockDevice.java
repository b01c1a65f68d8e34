package unnamed;

/** The other name of {@link BlockDevice2}: every block device is both. */
public interface BlockDevice extends BlockDevice2 {
    /** Writes go to the device as they are made, so nothing waits to be flushed. */
    default void flush() {
    }
}
