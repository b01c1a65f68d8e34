/*
 * Abstract base for Div data entities that serializes itself to JSON through the built-in parser
 * component and computes a structural hash once, then caches it. The hash adds the Kotlin class
 * hash to the hash of the wrapped value, which is held by one of two concrete subtypes.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.serialization.BuiltInParserKt;

import kotlin.reflect.KClass;

import org.json.JSONObject;

public abstract class DivEntity implements JSONSerializable, Hashable {

    // Instance field
    public Integer cachedHash;

    // Method
    @Override
    public final int hash() {
        // Get cached hash
        Integer cached = cachedHash;
        // A computed result of 0 is still cached, because the check is for null and not for zero.
        if (cached != null) {
            // Return cached hash
            return cached.intValue();
        }

        // Calculate the class hash
        Class<?> clazz = getClass();
        // Uses the Kotlin class of the runtime subclass, so two subtypes holding equal values
        // still hash differently.
        KClass<?> kClass = ClassReflection.factory.getOrCreateKotlinClass(clazz);
        int classHash = kClass.hashCode();
        int propertyHash;

        // Determine property hash based on type
        if (this instanceof PrimaryDivEntity) {
            propertyHash = ((PrimaryDivEntity) this).value.hash();
        } else if (this instanceof SecondaryDivEntity) {
            propertyHash = ((SecondaryDivEntity) this).value.hash();
        } else {
            // Handle unknown type
            Logger.reportUnexpectedType();
            // Any other subtype is reported and gets 0 without being cached, so it is reported
            // again on every call.
            return 0;
        }

        // Combine class hash and property hash
        int totalHash = classHash + propertyHash;
        cachedHash = totalHash;
        return totalHash;
    }

    // Method
    @Override
    public final JSONObject writeToJSON() {
        // Delegates writing to the entity writer taken from the shared parser component, passing
        // the built-in parsing context and this entity.
        return ((DivEntityWriter) BuiltInParserKt.getBuiltInParserComponent().f6.getValue()).serialize(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
