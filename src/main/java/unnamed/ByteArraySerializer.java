/*
 * Encodes and decodes byte arrays one element at a time. writeContent sends the first size bytes
 * at their indexes, and decoding fills a growable ByteArrayBuilder: toBuilder seeds it with an
 * existing array, and readElement appends one decoded byte per call.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class ByteArraySerializer extends PrimitiveArraySerializer {
    /**
     * One shared instance, built over the single-byte serializer that describes each element.
     */
    public static final ByteArraySerializer INSTANCE = new ByteArraySerializer(BuiltinSerializers.byteSerializer);

    @Override
    public final int collectionSize(Object collection) {
        return ((byte[]) collection).length;
    }

    @Override
    public final void readElement(Decoder2 decoder, int index, Object builder) {
        ByteArrayBuilder byteBuilder = (ByteArrayBuilder) builder;
        byte value = decoder.decodeByteElement(this.descriptor, index);
        // Make room for one more byte before appending
        ArrayBuilders.ensureRoom(byteBuilder);
        // position is both the count of bytes decoded so far and the next free slot, so the
        // post-increment appends and advances in one step.
        byteBuilder.buffer[byteBuilder.position++] = value;
    }

    @Override
    public final Object toBuilder(Object collection) {
        byte[] value = (byte[]) collection;
        ByteArrayBuilder builder = new ByteArrayBuilder();
        // The builder takes the given array itself as its buffer, not a copy, and position starts
        // at its length so new bytes go after the existing content.
        builder.buffer = value;
        builder.position = value.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object empty() {
        // Decoding an empty collection yields a new zero-length array.
        return new byte[0];
    }

    @Override
    public final void writeContent(Encoder2 encoder, Object collection, int size) {
        byte[] array = (byte[]) collection;

        // size comes from the caller and is not checked here; a size larger than the array throws
        // ArrayIndexOutOfBoundsException partway through encoding.
        for (int index = 0; index < size; ++index) {
            encoder.encodeByteElement(this.descriptor, index, array[index]);
        }

    }

    public ByteArraySerializer(KSerializer serializer) {
        super(serializer);
    }
}
