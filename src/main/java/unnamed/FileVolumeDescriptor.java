package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A primary (type 1) or supplementary (type 2) volume descriptor: its standard identifier
 * ("CD001") and the root directory record at byte 156.
 */
public class FileVolumeDescriptor extends VolumeDescriptor {
    public final byte[] identifier;

    public FileVolumeDescriptor(byte[] bArr) {
        super(bArr);
        this.identifier = java.util.Arrays.copyOfRange(bArr, 1, 6);
    }

    public final ExtentRange getRootExtent() {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return new ExtentRange(buffer.getInt(156 + 2) & 0xffffffffL, buffer.getInt(156 + 10) & 0xffffffffL);
    }
}
