/*
 * A DivBase subclass that keeps the ViewContext given at construction.
 */
package unnamed;

public final class ComponentHolder extends DivBase {
    public final ViewContext source;

    public ComponentHolder(ViewContext viewContext) {
        this.source = viewContext;
    }
}
