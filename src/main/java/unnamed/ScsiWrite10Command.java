/*
 * Builds a SCSI WRITE(10) command on top of the shared command block header. writeTo lets the
 * superclass write first. It then appends opcode 0x2a, a flags byte, the 32-bit block address, a
 * group byte, the 16-bit block count and a control byte.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public final class ScsiWrite10Command extends CommandBlock {

    public int blockAddress;

    public int transferBytes;

    public int blockSize;

    public short transferBlocks;

    @Override
    public void writeTo(final ByteBuffer buffer) {
        super.writeTo(buffer);
        // SCSI fields go most significant byte first, so the order must be set before putInt and
        // putShort; it stays set on the buffer after this method returns.
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) 0x2a);
        buffer.put((byte) 0x00);
        buffer.putInt(blockAddress);
        buffer.put((byte) 0x00);
        buffer.putShort(transferBlocks);
        buffer.put((byte) 0x00);
    }

    @Override
    public String toString() {
        // fua is printed as false to match the zero flags byte that writeTo emits.
        return "ScsiWrite10"
                + " [blockAddress="
                + blockAddress
                + ", transferBytes="
                + transferBytes
                + ", blockSize="
                + blockSize
                + ", transferBlocks="
                + transferBlocks
                + ", fua="
                + false
                + ", dCbwDataTransferLength="
                + dataTransferLength
                + "]";
    }

    public ScsiWrite10Command(
            final int length,
            final Direction endpointOut,
            final byte lun,
            final byte blocks,
            final boolean withCancel) {
        super(length, endpointOut, lun, blocks, withCancel);
    }
}
