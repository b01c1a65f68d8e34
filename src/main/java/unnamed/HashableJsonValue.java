/*
 * Pairs a name with an Expression and gives them a cached hash over both fields. Its JSON form
 * comes from HashableJsonValueSerializer with the built-in parsing context. The hash is computed
 * on the first call and reused after that.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class HashableJsonValue implements JSONSerializable, Hashable {
    public final String name;
    public final Expression value;
    public Integer cachedHash;

    /**
     * Note the argument order: value first, then name.
     */
    public HashableJsonValue(Expression value, String name) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final int hash() {
        Number cached = this.cachedHash;
        if (cached != null) {
            return cached.intValue();
        }
        int hashCode = ReflectionHolder.factory.getOrCreateKotlinClass(HashableJsonValue.class).hashCode();
        // Class hash plus name hash plus value hash, with int overflow wrapping; e.g. 10, 3 and 5
        // give 18. A null name throws NullPointerException here.
        int withName = this.name.hashCode() + hashCode;
        int result = this.value.hashCode() + withName;
        this.cachedHash = result;
        return result;
    }

    @Override
    public final JSONObject writeToJSON() {
        HashableJsonValueSerializer serializer = (HashableJsonValueSerializer)BuiltInParserKt.getBuiltInParserComponent().ma.getValue();
        ParsingContext parsingContext = BuiltInParserKt.getBuiltInParsingContext();
        // Throws NullPointerException at once if no serializer was returned.
        serializer.getClass();
        return HashableJsonValueSerializer.toJson(parsingContext, this);
    }
}
