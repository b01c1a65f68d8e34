package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Low-level primitive for writing bytes to some destination.
 */
public abstract class ByteSink {
    /**
     * Bytes arrive either as a ByteBuffer or as an array slice.
     */
    public abstract void writeBuffer(ByteBuffer bb) throws IOException;
    public abstract void writeBytes(byte[] bytes, int offset, int length) throws IOException;
}
