package unnamed;

/** An ISO 9660 directory record: its name and extent, with the records under it for a directory. */
public final class ExtentCollector extends IndexEntry {
    public final ExtentRange extent;
    public final String name;
    public final boolean directory;

    /** The root of a volume's tree, which has no name. */
    public ExtentCollector(ExtentRange extent, boolean primaryNames) {
        this(extent, "", true);
    }

    public ExtentCollector(ExtentRange extent, String name, boolean directory) {
        this.extent = extent;
        this.name = name;
        this.directory = directory;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public long blockCount() {
        return extent.getLocation();
    }
}
