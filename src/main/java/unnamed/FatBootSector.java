/*
 * Slices a raw byte array at fixed offsets: a 16-byte Identifier starting at 20, a two-byte size
 * at 36, a region of that many bytes starting at 38, and a label. The label's length is the
 * unsigned byte at 19.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FatBootSector extends BinaryRecord {
    public final byte[] fatSizeBytes;
    public final Identifier identifier;
    public final byte[] volumeLabelBytes;

    public FatBootSector(byte[] bArr) {
        super(bArr);
        ArrayCopier.copyRange(bArr, 16, 18);
        byte b = bArr[18];
        byte b2 = bArr[19];
        this.identifier = new Identifier(ArrayCopier.copyRange(bArr, 20, 36));
        this.fatSizeBytes = ArrayCopier.copyRange(bArr, 36, 38);
        ArrayCopier.copyRange(bArr, 38, getFatSize() + 38);
        // The label begins right after the sized region. With a size of 16 and byte 19 equal to
        // 11, it spans 54 to 65; the b2 & 255 mask keeps the length in 0 to 255.
        this.volumeLabelBytes = ArrayCopier.copyRange(bArr, getFatSize() + 38, getFatSize() + 38 + (b2 & 255));
    }

    // Reads the two size bytes as an unsigned little-endian value
    public final int getFatSize() {
        byte[] bArr = this.fatSizeBytes;
        bArr.getClass();
        // The upper two bytes stay zero, so the result lies in 0 to 65535. For example, bytes 0x34
        // 0x12 read as 0x1234, which is 4660.
        byte[] bArr2 = new byte[4];
        bArr2[1] = bArr[1];
        bArr2[0] = bArr[0];
        ByteBuffer wrap = ByteBuffer.wrap(bArr2);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        return wrap.getInt();
    }
}
