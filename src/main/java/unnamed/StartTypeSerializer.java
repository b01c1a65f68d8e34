/*
 * Writes the start variant as a JSON object holding only type start. Reading returns a new
 * StartEntity for any input without looking at it.
 */
package unnamed;

import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

public final class StartTypeSerializer implements Serializer, Deserializer {
    @Override
    public Object deserialize(ParsingContext parsingContext, Object obj) {
        return new StartEntity();
    }

    @Override
    public Object serialize(ParsingContext context, Object value) {
        return ByteAppender.jsonWithType(context, "type", "start");
    }
}
