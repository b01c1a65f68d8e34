/*
 * Wraps one ContentModel as an entity that can be hashed and written to JSON; the hash is computed
 * once and kept in cachedHash, and serialization goes to the serializer held by the built-in
 * parser component.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class HashableModel implements JSONSerializable, Hashable {

	public final ContentModel content;

	public Integer cachedHash;

	public HashableModel(ContentModel content) {
		this.content = content;
	}

	@Override
public int hash() {
        final Integer cachedHash = this.cachedHash;
        if (cachedHash != null) {
            return cachedHash;
        }

        // The class's own hash plus the content's hash, with int addition wrapping on overflow;
        // later calls return the cached sum.
        int result = ReflectionHolder.factory.getOrCreateKotlinClass(HashableModel.class).hashCode();
        int hash = content.hash() + result;

        this.cachedHash = hash;
        return hash;
    }

    @Override
	public JSONObject writeToJSON() {
		return ((HashableModelSerializer) BuiltInParserKt.getBuiltInParserComponent().
				f0.getValue()).serialize(BuiltInParserKt.getBuiltInParsingContext(), this);
	}
}
