/*
 * Abstract source of serializers: subclasses find one for a class, given extra serializers, or
 * register theirs with a collector.
 */
package unnamed;

import java.util.List;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public abstract class SerializerProvider {

    public abstract KSerializer findSerializer(KClass serializableClass, List additionalSerializers);

    public abstract void registerSerializers(SerializerCollector collector);
}
