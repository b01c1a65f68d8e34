/*
 * Exposes the uncompressed contents of a block-compressed source as a seekable 7-Zip input stream.
 * The constructor validates a 24-byte little-endian header and loads the block index. read maps
 * position to a block, decodes that block into blockBuffer unless currentBlock shows it is already
 * there, and copies bytes out; seek only moves position. These three fields are shared state, so
 * read and seek are synchronized.
 */
package unnamed;

import com.torbera.sevenzipjbinding.IInStream;
import com.torbera.sevenzipjbinding.SevenZipException;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ZsoInStream implements IInStream {
    public final SeekableSource baseStream;
    public final int blockSize;
    public final int indexShift;
    public final long uncompressedSize;
    /**
     * Holds one entry per block plus a final one, so entries i and i+1 bound block i in the
     * source. The high bit flags a stored block, and the remaining bits, shifted left by
     * indexShift, give the byte offset.
     */
    public final int[] blockOffsets;
    public final byte[] blockBuffer;

    public long position;
    /**
     * -1 matches no block, so the first read always decompresses; after that it names the block
     * whose bytes blockBuffer holds.
     */
    public int currentBlock = -1;

    public ZsoInStream(UriRandomAccessFile source) {
        this.baseStream = new SeekableSource(source, 1);
        try {
            baseStream.seek(0L);
            ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            if (source.read(header.array()) < 24) {
                throw new IOException("ZSO Header truncated");
            }
            ((Buffer) header).position(0);

            // "ZISO" read as a little-endian int
            if (header.getInt() != 1330858330) {
                throw new IOException("Invalid ZSO Magic Number");
            }

            // Bytes 4 to 7 are skipped. The long at 8 is the uncompressed size, the int at 16 the
            // block size, and the byte at 21 the shift. Byte 20 is skipped and bytes 22 and 23 are
            // never read.
            header.getInt();
            long uncSize = header.getLong();
            int blkSize = header.getInt();
            header.get();
            // get() returns a signed byte, so a stored value of 128 or more arrives negative and
            // is rejected below.
            int shift = header.get();
            if (blkSize <= 0) {
                throw new IOException("Invalid block size in ZSO header");
            }
            if (uncSize < 0L) {
                throw new IOException("Invalid uncompressed size in ZSO header");
            }
            // Capping the shift at 32 keeps a 31-bit index value shifted left within a long.
            if (shift < 0 || shift > 32) {
                throw new IOException("Invalid index shift in ZSO header");
            }
            // Ceiling division: 5000 bytes with 2048-byte blocks gives 2 full blocks plus 1
            // partial, so 3 blocks.
            long blockCountLong = uncSize / blkSize + (uncSize % blkSize != 0L ? 1L : 0L);
            // This bound keeps (blockCount + 1) * 4, the index size in bytes, from overflowing an
            // int.
            if (blockCountLong >= Integer.MAX_VALUE / 4) {
                throw new IOException("Invalid block count in ZSO header");
            }
            int blockCount = (int) blockCountLong;

            int indexEntries = blockCount + 1;
            int[] offsets = new int[indexEntries];

            ByteBuffer indexBuffer = ByteBuffer.allocate(indexEntries * 4).order(ByteOrder.LITTLE_ENDIAN);
            if (source.read(indexBuffer.array()) < indexBuffer.capacity()) {
                throw new IOException("ZSO Index truncated");
            }
            ((Buffer) indexBuffer).position(0);
            for (int i = 0; i < indexEntries; i++) {
                offsets[i] = indexBuffer.getInt();
            }

            this.uncompressedSize = uncSize;
            this.blockSize = blkSize;
            this.indexShift = shift;
            this.blockOffsets = offsets;
            this.blockBuffer = new byte[blockSize];
        } catch(Exception e) {
            if (e instanceof IOException) {
                // The generic helper lets the IOException leave the constructor unwrapped; the
                // throw keyword only tells the compiler that this path ends.
                throw sneakyThrow(e);
            }
            AppContext.fail("Failed to initialize ZsoInStream: " + e.getMessage(), e);
            // fail() does not return
            throw null;
        }
    }

    public final void decompressBlock(int blockIndex) throws IOException {
        int off1 = blockOffsets[blockIndex];
        int off2 = blockOffsets[blockIndex + 1];
        // Masking first drops the stored flag from the offset. For example, an entry of 0x10 with
        // a shift of 2 gives offset 64.
        long actualOff1 = (long) (off1 & 0x7FFFFFFF) << indexShift;
        long nextActualOff = (long) (off2 & 0x7FFFFFFF) << indexShift;
        long compressedSpan = nextActualOff - actualOff1;
        if (compressedSpan < 0L || compressedSpan > Integer.MAX_VALUE) {
            Assertions.fail("Invalid block size at index " + blockIndex);
            return;
        }
        int compressedLen = (int) compressedSpan;

        byte[] compressedData = new byte[compressedLen];
        baseStream.seek(actualOff1);
        int dataRead = baseStream.source.read(compressedData);
        if (dataRead < compressedLen) {
            Assertions.fail("Block data truncated at index " + blockIndex);
            return;
        }

        int decompressedSize = blockSize;
        // Only the last block can be short. With 5000 bytes and 2048-byte blocks, the third block
        // holds 5000 % 2048 = 904 bytes; a zero remainder keeps the full size.
        if (blockIndex == blockOffsets.length - 2) {
            int remainder = (int) (uncompressedSize % decompressedSize);
            if (remainder != 0) decompressedSize = remainder;
        }

        // The high bit of an index entry marks a block stored uncompressed
        if ((off1 & 0x80000000) != 0) {
            System.arraycopy(compressedData, 0, blockBuffer, 0, decompressedSize);
            return;
        }

        // LZ4 block decoding
        int inPos = 0, outPos = 0;
        while (inPos < compressedLen) {
            // Each sequence starts with a token whose high nibble is the literal count and whose
            // low nibble is the match length minus 4.
            int token = compressedData[inPos++] & 0xFF;
            int literalLength = token >>> 4;
            // A nibble of 15 is extended by the following bytes, which are added until one is
            // below 255; bytes 255 then 10 turn 15 into 280.
            if (literalLength == 15) {
                int b;
                do {
                    if (inPos >= compressedLen)  {
                        Assertions.fail("Source stream truncated");
                        return;
                    }
                    b = compressedData[inPos++] & 0xFF;
                    literalLength += b;
                } while (b == 255);
            }
            if (outPos + literalLength > decompressedSize || inPos + literalLength > compressedLen){
                Assertions.fail("Bounds violation");
                return;
            }
            System.arraycopy(compressedData, inPos, blockBuffer, outPos, literalLength);
            inPos += literalLength;
            outPos += literalLength;
            // The loop stops once the output is full or the input runs out, which lets the last
            // sequence carry literals only.
            if (outPos >= decompressedSize || inPos >= compressedLen) break;
            if (inPos + 2 > compressedLen) {
                Assertions.fail("Offset truncated");
                return;
            }
            // The match offset is two bytes, low byte first, counted back from the current output
            // position.
            int offset = (compressedData[inPos] & 0xFF) | ((compressedData[inPos + 1] & 0xFF) << 8);
            inPos += 2;
            if (offset == 0){
                Assertions.fail("Invalid offset");
                return;
            }
            int matchLength = (token & 0x0F);
            if (matchLength == 15) {
                int b;
                do {
                    if (inPos >= compressedLen) {
                        Assertions.fail("Source stream truncated");
                        return;
                    }
                    b = compressedData[inPos++] & 0xFF;
                    matchLength += b;
                } while (b == 255);
            }
            // The minimum match length is 4, so a low nibble of 2 copies 6 bytes.
            matchLength += 4;
            if (outPos + matchLength > decompressedSize) {
                Assertions.fail("Decompression overflow");
                return;
            }
            int startMatchPos = outPos - offset;
            if (startMatchPos < 0) {
                Assertions.fail("Negative match offset logic error");
                return;
            }
            // Copying byte by byte lets a match overlap its own output. For example, offset 1 with
            // length 5 repeats the last byte five times, which a bulk arraycopy would not do.
            for (int i = 0; i < matchLength; i++) {
                blockBuffer[outPos++] = blockBuffer[startMatchPos++];
            }
        }
        if (outPos != decompressedSize) {
            throw new IOException("Decompression size mismatch at block " + blockIndex + ". Expected " + decompressedSize + ", got " + outPos);
        }
    }

    @Override
    public final synchronized void close() {
    }
    @Override
    public final synchronized int read(byte[] data) throws SevenZipException {
        if (position >= uncompressedSize) return 0;
        // The request is capped at the bytes left, so a read near the end returns fewer than
        // data.length bytes; a read at the end returns 0.
        int bytesToRead = (int) Math.min(data.length, uncompressedSize - position);
        int bytesActuallyRead = 0;
        try {
            while (bytesActuallyRead < bytesToRead) {
                // Example: with 2048-byte blocks, position 3000 lies in block 1 at offset 952. At
                // most 1096 bytes come from that block before the loop moves on to block 2.
                int blockIndex = (int) (position / blockSize);
                int offsetInBlock = (int) (position % blockSize);
                if (currentBlock != blockIndex) {
                    decompressBlock(blockIndex);
                    currentBlock = blockIndex;
                }
                int toCopy = Math.min(bytesToRead - bytesActuallyRead, blockSize - offsetInBlock);
                System.arraycopy(blockBuffer, offsetInBlock, data, bytesActuallyRead, toCopy);
                bytesActuallyRead += toCopy;
                position += toCopy;
            }
        } catch (Exception e) {
            // Any failure, including one from decompressBlock, is rethrown with the position
            // reached. Bytes already copied stay in data, and position has already advanced past
            // them.
            throw new SevenZipException("Error reading from ZSO stream at offset " + position, e);
        }
        return bytesActuallyRead;
    }

    @Override
    public final synchronized long seek(long offset, int seekOrigin) throws SevenZipException {
        try {
            switch (seekOrigin) {
                case SEEK_SET: position = offset; break;
                case SEEK_CUR: position += offset; break;
                case SEEK_END: position = uncompressedSize + offset; break;
                default: throw new RuntimeException("Seek: unknown origin: " + seekOrigin);
            }
            // Out-of-range targets are clamped. SEEK_END with -10 gives uncompressedSize - 10, and
            // any target past either end stops at 0 or uncompressedSize.
            position = RangeUtils.coerceIn(position, 0L, uncompressedSize);
            return position;
        } catch (Exception e) {
            throw new SevenZipException("Error while seek operation in ZSO stream", e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
