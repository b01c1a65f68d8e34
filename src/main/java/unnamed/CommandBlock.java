package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A bulk-only transport command block wrapper (CBW, 31 bytes): the 15-byte header here, the SCSI
 * command block (of cbLength bytes) from the subclass.
 */
public abstract class CommandBlock {
    public int tag;
    public final int dataTransferLength;
    public final Direction direction;
    public final byte lun;
    public final byte cbLength;

    public CommandBlock(int dataTransferLength, Direction direction, byte lun, byte cbLength, boolean withCancel) {
        this.dataTransferLength = dataTransferLength;
        this.direction = direction;
        this.lun = lun;
        this.cbLength = cbLength;
    }

    public void writeTo(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0x43425355);
        buffer.putInt(tag);
        buffer.putInt(dataTransferLength);
        buffer.put((byte) (direction == Direction.IN ? 0x80 : 0));
        buffer.put(lun);
        buffer.put(cbLength);
    }

    /** The bytes of the data phase that the reply really holds. */
    public int responseLength(ByteBuffer buffer) {
        return dataTransferLength;
    }
}
