/*
 * Describes a fixed-format inbound command whose request carries a one-byte type and whose reply
 * length is read from the reply header.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TypedHeaderPacket extends CommandBlock {
    public final int type;

    public TypedHeaderPacket(int type, byte lun) {
        super(type, Direction.IN, lun, (byte) 6, true);
        this.type = type;
    }

    // The reply length is the byte at offset 7 plus an 8-byte header.
    @Override // unnamed.CommandBlock
    public final int responseLength(ByteBuffer bvec) {
        bvec.order(ByteOrder.BIG_ENDIAN);
        // Masking with 255 reads the byte as unsigned: 0x20 gives 40 and 0xFF gives 263 rather
        // than 7; the byte order set above has no effect on a single-byte get.
        return (bvec.get(7) & 255) + 8;
    }

    @Override // unnamed.CommandBlock
    public final void writeTo(ByteBuffer bvec) {
        // After the base fields, six bytes follow: 3, three zeros, the low byte of type, and a
        // zero, so a type of 0x1A2 is sent as 0xA2.
        super.writeTo(bvec);
        bvec.order(ByteOrder.BIG_ENDIAN);
        bvec.put((byte) 3);
        bvec.put((byte) 0);
        bvec.put((byte) 0);
        bvec.put((byte) 0);
        bvec.put((byte) this.type);
        bvec.put((byte) 0);
    }
}
