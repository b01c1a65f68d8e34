/*
 * Handles the solid style, which carries no data of its own: reading ignores the JSON and builds a
 * fresh SolidStyleData, and writing emits only a type of "solid".
 */
package unnamed;

import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

public final class SolidSerializer implements Serializer, Deserializer {
    @Override // com.yandex.div.serialization.Deserializer
    public final Object deserialize(ParsingContext context, Object data) {
        return new SolidStyleData();
    }

    @Override // com.yandex.div.serialization.Serializer
    public final Object serialize(ParsingContext context, Object value) {
        // The value is not inspected, so any object serializes to the same one-key JSON.
        return JsonUtils.createWithProperty(context, "type", "solid");
    }
}
