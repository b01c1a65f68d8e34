package unnamed;

/** The other name of {@link BlockDevice2}: every block device is both. */
public interface BlockDevice extends BlockDevice2 {
}
