package unnamed;

import java.nio.charset.StandardCharsets;

/** A UDF file or directory: its file entry, the identifier that named it, and its partition's start. */
public final class FileEntry extends IndexEntry {
    public final UdfFileHeader fileHeader;
    public final String name;
    public final long partitionStart;

    public FileEntry(UdfFileHeader fileHeader, FatBootSector identifier, long partitionStart) {
        this.fileHeader = fileHeader;
        this.partitionStart = partitionStart;
        this.name = identifier == null ? "" : decodeName(identifier.volumeLabelBytes);
    }

    /** OSTA compressed Unicode: the first byte says 8 or 16 bits a character. */
    private static String decodeName(byte[] bytes) {
        if (bytes.length == 0) return "";
        if (bytes[0] == 16) return new String(bytes, 1, bytes.length - 1, StandardCharsets.UTF_16BE);
        return new String(bytes, 1, bytes.length - 1, StandardCharsets.ISO_8859_1);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDirectory() {
        return ((IcbTag) fileHeader.detail).fileType == 4;
    }

    @Override
    public long blockCount() {
        return partitionStart + fileHeader.ReadSecondaryCount();
    }
}
