package de.waldheinz.fs.fat;

import de.waldheinz.fs.FsFile;

import java.io.IOException;

/**
 * Part of the FAT stand-in (torbera.FatVolume, stubs/java): what it needs of fat32-lib's FAT and
 * cluster chains, which fat32-lib keeps to its own package.
 */
public final class Clusters {
    private Clusters() {
    }

    /** The file's clusters in order; none for an empty file. */
    public static long[] of(FatFileSystem fs, FsFile file) {
        long first = ((FatFile) file).getChain().getStartCluster();
        return first == 0 ? new long[0] : fs.getFat().getChain(first);
    }

    public static int free(FatFileSystem fs) {
        return fs.getFat().getFreeClusterCount();
    }

    /** Appends count clusters after last, the end of a chain, without walking the chain for each. */
    public static void append(FatFileSystem fs, long last, long count) throws IOException {
        for (long i = 0; i < count; i++) last = fs.getFat().allocAppend(last);
    }

    public static long size(FatFileSystem fs) {
        return fs.getBootSector().getBytesPerCluster();
    }

    /** Where cluster 2 starts on the device. */
    public static long dataOffset(FatFileSystem fs) {
        return fs.getFilesOffset();
    }
}
