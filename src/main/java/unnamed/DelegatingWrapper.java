/*
 * Holds a single ColorExpression as this ExpressionVariant case, fixed at construction.
 */
package unnamed;

public final class DelegatingWrapper extends ExpressionVariant {

    public final ColorExpression delegate;

    public DelegatingWrapper(ColorExpression delegate) {
        this.delegate = delegate;
    }
}
