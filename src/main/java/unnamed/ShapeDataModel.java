/*
 * Groups a size definition with value and alpha expressions into a model that can be hashed and
 * written to JSON. hash adds the class hash, the value expression's hashCode when one is present,
 * the size definition's hash and the alpha expression's hashCode, then keeps the sum in cachedHash
 * for later calls. writeToJSON delegates to a serializer from the built-in parser component.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class ShapeDataModel implements JSONSerializable, Hashable {

    public final Expression valueExpression;
    public final SizeDefinition sizeDef;
    public final Expression alphaExpression;

    public Integer cachedHash;

	public ShapeDataModel(
			SizeDefinition sizeDef,
			Expression valueExpression,
			Expression alphaExpression) {

		this.valueExpression = valueExpression;
		this.sizeDef = sizeDef;
		this.alphaExpression = alphaExpression;
	}

	@Override
    public int hash() {
        final Integer cachedHash = this.cachedHash;
        if (cachedHash != null) {
            return cachedHash;
        }

        int result = ReflectionHolder.factory.getOrCreateKotlinClass(ShapeDataModel.class).hashCode();
        int hash = result;

        // valueExpression is optional and adds nothing when null; sizeDef and alphaExpression have
        // no null check and must be set before hash is called.
        if (valueExpression != null) {
            hash = result + valueExpression.hashCode();
        }

        result = hash + sizeDef.hash();
        int result1 = result + alphaExpression.hashCode();

        this.cachedHash = result1;
        return result1;
    }

    @Override
    public JSONObject writeToJSON() {
       return ((ShapeDataModelSerializer) BuiltInParserKt.getBuiltInParserComponent().
               Q.getValue()).serialize(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
