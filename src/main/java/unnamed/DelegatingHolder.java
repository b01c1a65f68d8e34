/*
 * Holds a ViewContext on top of DivBase without adding behavior.
 */
package unnamed;

public final class DelegatingHolder extends DivBase {
    public final ViewContext viewContext;

    public DelegatingHolder(ViewContext viewContext) {
        super();
        this.viewContext = viewContext;
    }
}
