/*
 * Wraps a DivNodeValue as a DivNode variant, stored unchanged as delegate.
 */
package unnamed;

public final class DivNodeValueHolder extends DivNode {
    public final DivNodeValue delegate;

    public DivNodeValueHolder(DivNodeValue delegate) {
        this.delegate = delegate;
    }
}
