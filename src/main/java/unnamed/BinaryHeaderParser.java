/*
 * Parses a fixed-layout byte record into an eight-byte LongAddress header and also passes the raw
 * array to BinaryRecord. Layout 1 takes the header from bytes 432–440. It then branches on the
 * byte at offset 440 (values 0, 1 or 2) to walk a trailer. Any other layout takes the header from
 * bytes 16–24. Only the header is stored in a field.
 */
package unnamed;

public final class BinaryHeaderParser extends BinaryRecord {
    public final LongAddress header;

    /**
     * i selects the layout: 1 selects the long layout and any other value selects the short one.
     * The short layout reads bArr[32], so it needs at least 33 bytes. Layout 1 reads two bytes
     * from offset 440, so it expects at least 442.
     */
    public BinaryHeaderParser(byte[] bArr, int i) {
        super(bArr);
        switch(i) {
            case 1: {
                ArrayCopier.copyOfRange(bArr, 16, 20);
                // The 64-byte chunk at 20–84 is split into a one-byte head and 63 following bytes.
                byte[] chunk = ArrayCopier.copyOfRange(bArr, 20, 84);
                byte chunkHead = chunk[0];
                ArrayCopier.copyOfRange(chunk, 1, 64);
                ArrayCopier.copyOfRange(bArr, 84, 212);
                ArrayCopier.copyOfRange(bArr, 212, 216);
                // Each 32-byte entry is split into a one-byte head, 23 bytes and a final 8 bytes.
                byte[] entry = ArrayCopier.copyOfRange(bArr, 216, 248);
                byte entryHead = entry[0];
                ArrayCopier.copyOfRange(entry, 1, 24);
                ArrayCopier.copyOfRange(entry, 24, 32);
                ArrayCopier.copyOfRange(bArr, 248, 264);
                ArrayCopier.copyOfRange(bArr, 264, 268);
                ArrayCopier.copyOfRange(bArr, 268, 272);
                byte[] secondEntry = ArrayCopier.copyOfRange(bArr, 272, 304);
                byte secondEntryHead = secondEntry[0];
                ArrayCopier.copyOfRange(secondEntry, 1, 24);
                ArrayCopier.copyOfRange(secondEntry, 24, 32);
                // In layout 1 the header is the eight bytes at 432–440, after the fixed entries
                // that end at 304.
                this.header = new LongAddress(ArrayCopier.copyOfRange(bArr, 432, 440), 0);
                byte[] tail = ArrayCopier.copyOfRange(bArr, 440, bArr.length);
                byte tailType = tail[0];
                byte tailFlag = tail[1];
                // A tail type of 0 ends parsing with only the header set. Types other than 0, 1
                // and 2 also end at the next check.
                if(tailType == 0) {
                    return;
                }

                if(tailType != 1) {
                    if(tailType != 2) {
                        return;
                    }

                    // Type 2 is a 32-byte nested entry at tail offsets 4–36, split 1/23/8 like the
                    // earlier entries. It is followed by two 2-byte fields at 36–38 and 38–40.
                    byte[] trailer = ArrayCopier.copyOfRange(bArr, 440, bArr.length);
                    byte trailerType = trailer[0];
                    byte trailerFlag = trailer[1];
                    byte[] nested = ArrayCopier.copyOfRange(trailer, 4, 36);
                    byte nestedHead = nested[0];
                    ArrayCopier.copyOfRange(nested, 1, 24);
                    ArrayCopier.copyOfRange(nested, 24, 32);
                    ArrayCopier.copyOfRange(trailer, 36, 38);
                    ArrayCopier.copyOfRange(trailer, 38, 40);
                    return;
                }

                // Type 1 holds two 2-byte fields at tail offsets 2–4 and 4–6.
                byte[] shortTrailer = ArrayCopier.copyOfRange(bArr, 440, bArr.length);
                byte shortTrailerType = shortTrailer[0];
                byte shortTrailerFlag = shortTrailer[1];
                ArrayCopier.copyOfRange(shortTrailer, 2, 4);
                ArrayCopier.copyOfRange(shortTrailer, 4, 6);
                return;
            }
            default: {
                // In the short layout the header is bytes 16–24. It is followed by an eight-byte
                // prefix split into two four-byte halves.
                this.header = new LongAddress(ArrayCopier.copyOfRange(bArr, 16, 24), 0);
                byte[] prefix = ArrayCopier.copyOfRange(bArr, 24, 32);
                ArrayCopier.copyOfRange(prefix, 0, 4);
                ArrayCopier.copyOfRange(prefix, 4, 8);
                byte lastByte = bArr[32];
            }
        }
    }
}
