/*
 * Pairs an id string with optional JSON params, compares instances by both parts, caches a hash of
 * them and writes them back as a JSON object under the "id" and "params" keys.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class IdWithParams implements JSONSerializable, Hashable {

    public final String id;

    public final JSONObject params;

    /**
     * Null until the first hash call; later calls return the stored value without recomputing it.
     */
    public Integer cachedHash;

    public IdWithParams(String id, JSONObject jSONObject) {
        this.id = id;
        this.params = jSONObject;
    }

    public final boolean isSameAs(IdWithParams idWithParams) {
        // A null argument yields false; otherwise both id and params must match under t02.k.
        return idWithParams != null && t02.k(this.id, idWithParams.id) && t02.k(this.params, idWithParams.params);
    }

    @Override // com.yandex.div.data.Hashable
    public final int hash() {
        Integer num = this.cachedHash;
        if (num != null) {
            return num.intValue();
        }
        // The sum starts from the Kotlin class's hash plus the id's hash, so id must be non-null
        // here; a null params adds 0, so an instance with null params hashes to that sum alone.
        int hashCode = js2.a.getOrCreateKotlinClass(IdWithParams.class).hashCode() + this.id.hashCode();
        JSONObject jSONObject = this.params;
        int hashCode2 = hashCode + (jSONObject != null ? jSONObject.hashCode() : 0);
        this.cachedHash = Integer.valueOf(hashCode2);
        return hashCode2;
    }

    @Override // com.yandex.div.json.JSONSerializable
    public final JSONObject writeToJSON() {
        rj0 value = (rj0) BuiltInParserKt.getBuiltInParserComponent().b3.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        value.getClass();
        JSONObject jSONObject = new JSONObject();
        JsonPropertyParser.write(builtInParsingContext, jSONObject, "id", this.id);
        JsonPropertyParser.write(builtInParsingContext, jSONObject, "params", this.params);
        return jSONObject;
    }
}
