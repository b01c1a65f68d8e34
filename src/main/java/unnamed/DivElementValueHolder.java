/*
 * Wraps a DivElementValue as a DivElement variant, stored unchanged as delegate.
 */
package unnamed;

public final class DivElementValueHolder extends DivElement {
    public final DivElementValue delegate;

    public DivElementValueHolder(DivElementValue delegate) {
        this.delegate = delegate;
    }
}
