/*
 * Wraps a DivBaseValue as a DivBase variant, stored unchanged as delegate.
 */
package unnamed;

public final class DivBaseValueHolder extends DivBase {
    public final DivBaseValue delegate;

    public DivBaseValueHolder(DivBaseValue delegate) {
        this.delegate = delegate;
    }
}
