/*
 * Wraps a single expression as a serializable, hashable value. Its hash is computed once and
 * cached. Writing to JSON uses the built-in parser component and parsing context.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class ExpressionValue implements JSONSerializable, Hashable {
    /**
     * Null until hash() runs the first time. After that it holds the result, which is valid only
     * because expression is final.
     */
    public Integer cachedHash;
    public final Expression expression;

    public ExpressionValue(Expression expression) {
        this.expression = expression;
    }

    public final int hash() {
        Integer num = this.cachedHash;
        if (num != null) {
            return num.intValue();
        }
        // The hash combines the Kotlin class's hash with the expression's hash, so equal
        // expressions in different wrapper types hash differently.
        int hashCode = ReflectionHolder.factory.getOrCreateKotlinClass(ExpressionValue.class).hashCode() + this.expression.hashCode();
        this.cachedHash = Integer.valueOf(hashCode);
        return hashCode;
    }

    public final JSONObject writeToJSON() {
        // Looks up the built-in parser for this type and serializes this value with the built-in
        // context.
        ExpressionValueParser parser = (ExpressionValueParser) BuiltInParserKt.getBuiltInParserComponent().F9.getValue();
        ParsingContext context = BuiltInParserKt.getBuiltInParsingContext();
        return parser.serialize(context, this);
    }
}
