/*
 * Wraps a KeyedExpressionList as a DivEntry variant, stored unchanged as delegate.
 */
package unnamed;

public final class KeyedExpressionListHolder extends DivEntry {
    public final KeyedExpressionList delegate;

    public KeyedExpressionListHolder(KeyedExpressionList delegate) {
        this.delegate = delegate;
    }
}
