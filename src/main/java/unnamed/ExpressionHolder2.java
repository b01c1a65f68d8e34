/*
 * Wraps a single Div expression so it can be hashed and written out as JSON. The hash is worked
 * out once and kept; serialisation goes through a shared built-in serializer and parsing context.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class ExpressionHolder2 implements JSONSerializable, Hashable {
    public Integer cachedHash;
    public final Expression value;

    public ExpressionHolder2(Expression expression) {
        this.value = expression;
    }

    @Override // com.yandex.div.data.Hashable
    public final int hash() {
        // Concurrent first calls compute and store the same value, so a race only repeats work.
        Integer num = this.cachedHash;
        if (num != null) {
            return num.intValue();
        }
        // The hash is the Kotlin class object's hash plus the expression's hash, so two holders of
        // equal expressions agree within one process.
        int hashCode = KotlinReflection.factory.getOrCreateKotlinClass(ExpressionHolder2.class).hashCode() + this.value.hashCode();
        this.cachedHash = Integer.valueOf(hashCode);
        return hashCode;
    }

    @Override // com.yandex.div.json.JSONSerializable
    public final JSONObject writeToJSON() {
        ExpressionHolderSerializer serializer = (ExpressionHolderSerializer) BuiltInParserKt.getBuiltInParserComponent().m4.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        // getClass() here only forces a null check on the serializer, because toJson is called
        // statically and takes this holder directly.
        serializer.getClass();
        return ExpressionHolderSerializer.toJson(builtInParsingContext, this);
    }
}
