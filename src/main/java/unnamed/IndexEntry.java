package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A file or directory listed from an image's own directory tables. */
public abstract class IndexEntry {
    public List children = new ArrayList();

    public List getChildren() {
        return children;
    }

    public void setChildren(List list) {
        children = list;
    }

    public abstract String getName();

    public abstract boolean isDirectory();

    /** The sector the entry's data starts at in the image. */
    public abstract long blockCount();
}
