/*
 * Wraps one Expression so it can be hashed and written as JSON. hash is computed once and then
 * cached, and writeToJSON hands this object and the built-in parsing context to
 * ExpressionValueSerializer.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class ExpressionValue2 implements JSONSerializable, Hashable {
    public final Expression value;
    /**
     * Null until the first hash call; after that, hash returns this stored value without
     * recomputing.
     */
    public Integer cachedHash;

    public ExpressionValue2(Expression value) {
        this.value = value;
    }

    @Override
    public final int hash() {
        Number cached = this.cachedHash;
        if (cached != null) {
            return cached.intValue();
        }
        int hashCode = ReflectionHolder.factory.getOrCreateKotlinClass(ExpressionValue2.class).hashCode();
        // Class hash plus value hash, with int overflow wrapping; e.g. class hash 10 and value
        // hash 5 give 15.
        int result = this.value.hashCode() + hashCode;
        this.cachedHash = result;
        return result;
    }

    @Override
    public final JSONObject writeToJSON() {
        ExpressionValueSerializer serializer = (ExpressionValueSerializer)BuiltInParserKt.getBuiltInParserComponent().U9.getValue();
        ParsingContext parsingContext = BuiltInParserKt.getBuiltInParsingContext();
        // Throws NullPointerException here if the component yields no serializer; toJson is
        // static, so the instance is not otherwise used.
        serializer.getClass();
        return ExpressionValueSerializer.toJson(parsingContext, this);
    }
}
