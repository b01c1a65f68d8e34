/*
 * Wraps a single RawTextVariable as a BaseExpressionHolder, fixed at construction.
 */
package unnamed;

public final class ExpressionHolder extends BaseExpressionHolder {
    public final RawTextVariable expression;

    public ExpressionHolder(RawTextVariable expression) {
        this.expression = expression;
    }
}
