package torbera;

import com.torbera.filesystems.fs.fat.Fat;
import com.torbera.filesystems.fs.fat.FatFile;

import de.waldheinz.fs.BlockDevice;
import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;
import de.waldheinz.fs.FsFile;
import de.waldheinz.fs.fat.Clusters;
import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.fat.FatLfnDirectory;
import de.waldheinz.fs.fat.FatLfnDirectoryEntry;
import de.waldheinz.fs.fat.FatType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java half of the stand-in for the FAT part of the native library (stubs/native/torbera/fat.c
 * hands each Fat.fatNative* call on to the method of the same name here). It runs fat32-lib
 * (FAT12/16/32) on a block device whose only path to the drive is Fat's own callbacks
 * (readData, writeData, getBlockSize, getSectorCount). Formatting is done in fat.c. exFAT volumes
 * cannot be mounted: fat32-lib reads FAT12/16/32 only.
 */
public final class FatVolume {
    private static FatFileSystem fs;
    private static final Map<Long, FsFile> handles = new HashMap<>();
    private static long nextHandle = 1;
    /** Files written past the room they held, while open: they hold more room than they have bytes. */
    private static final Map<FsFile, Growing> growing = new HashMap<>();
    private static final long GROWTH_STEP = 64L << 20;

    /**
     * A growing file's bytes written and its clusters. fat32-lib walks a file's whole cluster chain
     * at each write and at each cluster it appends, so a file written piece by piece past its end
     * would cost the square of its length: such a file grows in steps of GROWTH_STEP, its clusters
     * appended at the chain's end, and is written straight into its clusters.
     */
    private static final class Growing {
        long length;
        long[] chain;
        long clusterSize;
        long dataOffset;
    }

    /** The drive as fat32-lib sees it: every byte goes through Fat.readData / Fat.writeData. */
    private static final BlockDevice DEVICE = new BlockDevice() {
        public long getSize() {
            return Fat.getSectorCount() * Fat.getBlockSize();
        }

        public void read(long offset, ByteBuffer dest) throws IOException {
            byte[] buf = new byte[dest.remaining()];
            if (Fat.readData(offset, buf, buf.length) != buf.length) {
                throw new IOException("read failed at " + offset);
            }
            dest.put(buf);
        }

        public void write(long offset, ByteBuffer src) throws IOException {
            byte[] buf = new byte[src.remaining()];
            src.get(buf);
            if (Fat.writeData(offset, buf, buf.length) != buf.length) {
                throw new IOException("write failed at " + offset);
            }
        }

        public void flush() {
        }

        public int getSectorSize() {
            return Fat.getBlockSize();
        }

        public void close() {
        }

        public boolean isClosed() {
            return !Fat.isDeviceOpen();
        }

        public boolean isReadOnly() {
            return false;
        }
    };

    /** (1, 1) is the library probe; any call forgets the mounted volume without writing to it. */
    public static boolean fatNativeInitJni(int blockSize, long sectorCount) {
        fs = null;
        handles.clear();
        growing.clear();
        return blockSize > 0 && sectorCount > 0;
    }

    public static boolean fatNativeMount() {
        try {
            fs = FatFileSystem.read(DEVICE, false);
            return true;
        } catch (Exception e) {
            fs = null;
            return false;
        }
    }

    public static boolean fatNativeUmount() throws IOException {
        if (fs == null) return false;
        handles.clear();
        growing.clear();
        fs.close();
        fs = null;
        return true;
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static FsDirectory dir(String path) throws IOException {
        FsDirectory d = fs.getRoot();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            FsDirectoryEntry e = d.getEntry(part);
            if (e == null || !e.isDirectory()) return null;
            d = e.getDirectory();
        }
        return d;
    }

    /** The entry at path, or null for the root or a missing one. */
    private static FsDirectoryEntry entry(String path) throws IOException {
        FsDirectory parent = dir(parentOf(path));
        String name = nameOf(path);
        return parent == null || name.isEmpty() ? null : parent.getEntry(name);
    }

    private static long open(FsFile file) {
        handles.put(nextHandle, file);
        return nextHandle++;
    }

    public static int fatNativeListDir(List<FatFile> list, String path) throws IOException {
        FsDirectory d = dir(path);
        if (d == null) return -1;
        int count = 0;
        for (FsDirectoryEntry e : d) {
            if (e.getName().equals(".") || e.getName().equals("..")) continue;
            long size = e.isFile() ? lengthOf(e.getFile()) : 0;
            list.add(new FatFile(e.getName(), e.isDirectory(), size, e.getLastModified()));
            count++;
        }
        return count;
    }

    public static boolean fatNativeIsFileFragmented(String name) {
        return false;
    }

    public static void fatNativeCancelDefrag() {
    }

    public static boolean fatNativeDefragmentFile(String name) {
        return false;
    }

    public static boolean fatNativeIsExist(String path, boolean isDir) throws IOException {
        if (dir(path) != null && isDir) return true;
        FsDirectoryEntry e = entry(path);
        return e != null && e.isDirectory() == isDir;
    }

    /** Renames in place, or moves the entry when the parent changes. */
    public static boolean fatNativeRename(String oldPath, String newPath) throws IOException {
        FatLfnDirectoryEntry e = (FatLfnDirectoryEntry) entry(oldPath);
        FsDirectory target = dir(parentOf(newPath));
        if (e == null || target == null || target.getEntry(nameOf(newPath)) != null) return false;
        if (parentOf(oldPath).equalsIgnoreCase(parentOf(newPath))) {
            e.setName(nameOf(newPath));
        } else {
            e.moveTo((FatLfnDirectory) target, nameOf(newPath));
        }
        flushDropped();
        return true;
    }

    /** Deletes a file or an empty directory. */
    public static boolean fatNativeDelete(String path) throws IOException {
        FsDirectoryEntry e = entry(path);
        if (e == null) return false;
        if (e.isDirectory()) {
            for (FsDirectoryEntry child : e.getDirectory()) {
                if (!child.getName().equals(".") && !child.getName().equals("..")) return false;
            }
        }
        e.getParent().remove(e.getName());
        flushDropped();
        return true;
    }

    /**
     * Flushes after entries were dropped. fat32-lib writes a FAT12/16 root directory (a fixed
     * region) as its live entries and one end marker, so the dropped ones would stay behind it:
     * the rest of the region is zeroed.
     */
    private static void flushDropped() throws IOException {
        fs.flush();
        if (fs.getFatType() == FatType.FAT32) return;
        ByteBuffer boot = ByteBuffer.allocate(512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        DEVICE.read(0, boot);
        long at = ((boot.getShort(14) & 0xffff) + (boot.get(16) & 0xff) * (long) (boot.getShort(22) & 0xffff))
                * (boot.getShort(11) & 0xffff);
        byte[] root = new byte[(boot.getShort(17) & 0xffff) * 32];
        DEVICE.read(at, ByteBuffer.wrap(root));
        int end = 0;
        while (end < root.length && root[end] != 0) end += 32;
        if (end < root.length) DEVICE.write(at + end, ByteBuffer.wrap(new byte[root.length - end]));
    }

    public static boolean fatNativeCreateDir(String path) throws IOException {
        FsDirectory parent = dir(parentOf(path));
        if (parent == null || parent.getEntry(nameOf(path)) != null) return false;
        parent.addDirectory(nameOf(path));
        fs.flush();
        return true;
    }

    /** Creates the file, or empties an existing one, with fileSize bytes reserved; 0 on failure. */
    public static long fatNativeCreateFile(String path, long fileSize) throws IOException {
        FsDirectory parent = dir(parentOf(path));
        if (parent == null) return 0;
        FsDirectoryEntry e = parent.getEntry(nameOf(path));
        if (e != null && e.isDirectory()) return 0;
        if (e == null) e = parent.addFile(nameOf(path));
        FsFile file = e.getFile();
        file.setLength(0);
        file.setLength(fileSize);
        fs.flush();
        return open(file);
    }

    /** A write past the room the file holds makes it a growing file (see Growing). */
    public static int fatNativeWriteToFile(byte[] data, String path, long offset, int size, long ref) throws IOException {
        FsFile file = handles.get(ref);
        if (file == null) return -1;
        Growing g = growing.get(file);
        if (g == null && offset + size <= file.getLength()) {
            file.write(offset, ByteBuffer.wrap(data, 0, size));
            return size;
        }
        if (g == null) {
            g = new Growing();
            g.length = file.getLength();
            g.chain = Clusters.of(fs, file);
            g.clusterSize = Clusters.size(fs);
            g.dataOffset = Clusters.dataOffset(fs);
            growing.put(file, g);
        }
        if (offset + size > file.getLength() && !grow(file, g, offset + size)) return -1;
        for (int done = 0; done < size; ) {
            long at = offset + done;
            int n = (int) Math.min(size - done, g.clusterSize - at % g.clusterSize);
            long cluster = g.chain[(int) (at / g.clusterSize)];
            DEVICE.write(g.dataOffset + (cluster - 2) * g.clusterSize + at % g.clusterSize, ByteBuffer.wrap(data, done, n));
            done += n;
        }
        g.length = Math.max(g.length, offset + size);
        return size;
    }

    /**
     * Gives the file room for end bytes and GROWTH_STEP more, or for end bytes alone where the
     * volume has no room for the step; false where it has not even that.
     */
    private static boolean grow(FsFile file, Growing g, long end) throws IOException {
        long held = g.chain.length;
        long needed = (end + g.clusterSize - 1) / g.clusterSize;
        long wanted = Math.max(needed, held + GROWTH_STEP / g.clusterSize);
        long free = Clusters.free(fs);
        if (wanted - held > free) wanted = needed;
        // A FAT file holds at most 4 GiB less one byte
        long room = Math.min(wanted * g.clusterSize, 0xffffffffL);
        if (wanted - held > free || end > room) return false;
        if (held > 0) Clusters.append(fs, g.chain[(int) held - 1], wanted - held);
        // With no clusters yet, fat32-lib allocates the chain in one pass; else it only records the length
        file.setLength(room);
        g.chain = Clusters.of(fs, file);
        return true;
    }

    /** The bytes written to the file, which a growing file holds more room than. */
    private static long lengthOf(FsFile file) {
        Growing g = growing.get(file);
        return g == null ? file.getLength() : g.length;
    }

    /** Reads up to size bytes; 0 at or past the end of the file. */
    public static int fatNativeReadFromFile(byte[] data, String path, long offset, int size, long ref) throws IOException {
        FsFile file = handles.get(ref);
        if (file == null) return -1;
        int n = (int) Math.max(0, Math.min(size, lengthOf(file) - offset));
        if (n > 0) file.read(offset, ByteBuffer.wrap(data, 0, n));
        return n;
    }

    /** 0 when the path is missing or a directory. */
    public static long fatNativeOpenFile(String path) throws IOException {
        FsDirectoryEntry e = entry(path);
        return e == null || !e.isFile() ? 0 : open(e.getFile());
    }

    /** A growing file gives back the room past its bytes. */
    public static boolean fatNativeCloseFile(long ref) throws IOException {
        FsFile file = handles.remove(ref);
        if (file == null) return false;
        Growing g = growing.remove(file);
        if (g != null) file.setLength(g.length);
        file.flush();
        fs.flush();
        return true;
    }

    public static long fatNativeAvailableSpace() {
        return fs.getFreeSpace();
    }

    /** The volume's size in bytes, from its boot sector's sector count and sector size. */
    public static long fatNativeVolumeSize() throws IOException {
        ByteBuffer boot = ByteBuffer.allocate(512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        DEVICE.read(0, boot);
        long sectors = boot.getShort(19) & 0xffff;
        if (sectors == 0) sectors = boot.getInt(32) & 0xffffffffL;
        return sectors * (boot.getShort(11) & 0xffff);
    }

    /** Copies the label into the array; returns its length in bytes. */
    public static int fatNativeGetVolumeName(byte[] out) {
        String label = fs.getVolumeLabel();
        byte[] bytes = (label == null ? "" : label.trim()).getBytes(StandardCharsets.UTF_8);
        int n = Math.min(bytes.length, out.length);
        System.arraycopy(bytes, 0, out, 0, n);
        return n;
    }

    /**
     * Sets the label in the root directory, padded with spaces as the FAT rules want; on FAT32 also
     * in the boot sector and its backup, which fat32-lib leaves alone.
     */
    public static boolean fatNativeSetVolumeName(String name) throws IOException {
        String padded = String.format("%-11s", name);
        fs.setVolumeLabel(padded);
        fs.flush();
        if (fs.getFatType() == FatType.FAT32) {
            byte[] label = padded.getBytes(StandardCharsets.ISO_8859_1);
            ByteBuffer boot = ByteBuffer.allocate(512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            DEVICE.read(0, boot);
            long backup = (boot.getShort(50) & 0xffffL) * (boot.getShort(11) & 0xffff);
            for (long at : backup > 0 ? new long[] {0, backup} : new long[] {0}) {
                if (Fat.writeData(at + 71, label, label.length) != label.length) return false;
            }
        }
        return true;
    }

    /** stat[0] = size, stat[1] = modification time; -1 when the path is missing. */
    public static int fatNativeGetFileStat(long[] stat, String path) throws IOException {
        FsDirectoryEntry e = entry(path);
        if (e == null) return -1;
        stat[0] = e.isFile() ? lengthOf(e.getFile()) : 0;
        stat[1] = e.getLastModified();
        return 0;
    }

    public static boolean fatNativeSetFileLength(long ref, long size) throws IOException {
        FsFile file = handles.get(ref);
        if (file == null) return false;
        growing.remove(file);
        file.setLength(size);
        fs.flush();
        return true;
    }

    public static void fatNativeClearFileReference(long ref) {
        handles.remove(ref);
    }
}
