/*
 * A ShapeValue that wraps a PairExpressionValue model and adds no behaviour of its own.
 */
package unnamed;

public final class ModelHolder extends ShapeValue {
    public final PairExpressionValue model;

    public ModelHolder(PairExpressionValue model) {
        this.model = model;
    }
}
