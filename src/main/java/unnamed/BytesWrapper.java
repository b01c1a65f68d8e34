/*
 * Builds a FileVolumeDescriptor from a raw byte array and adds no behavior of its own.
 */
package unnamed;

public final class BytesWrapper extends FileVolumeDescriptor {
    public BytesWrapper(byte[] bArr) {
        super(bArr);
    }
}
