package unnamed;

/** An ISO 9660 volume descriptor: one 2048-byte sector from sector 16 on; byte 0 is its type. */
public abstract class VolumeDescriptor {
    public final byte[] bytes;

    protected VolumeDescriptor(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte getType() {
        return bytes[0];
    }
}
