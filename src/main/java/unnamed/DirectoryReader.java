package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an ISO 9660 image's volume descriptors and directory records. Names are read as ISO
 * 9660 names while primaryNames is set, else as Joliet (UTF-16BE) names.
 */
public final class DirectoryReader {
    public char separator;
    public int selectedIndex;
    public boolean primaryNames;
    public UriRandomAccessFile file;

    /** The primary and supplementary descriptors, up to the set terminator. */
    public VolumeDescriptor[] readVolumeDescriptors() {
        ArrayList<VolumeDescriptor> list = new ArrayList<>();
        for (long sector = 16; sector < 64; sector++) {
            byte[] data = new byte[2048];
            if (file.readAt(sector * 2048L, data, 2048) < 2048) break;
            if (!"CD001".equals(new String(data, 1, 5, StandardCharsets.ISO_8859_1))) break;
            int type = data[0] & 0xff;
            if (type == 255) break;
            if (type == 1) list.add(new FileVolumeDescriptor(data));
            if (type == 2) list.add(new BytesWrapper(data));
        }
        return list.toArray(new VolumeDescriptor[0]);
    }

    /** The records of the directory at the location, with the subdirectories read below them. */
    public ArrayList readDirectory(RandomAccessFile source, long location, long size, String prefix) {
        ArrayList<IndexEntry> list = new ArrayList<>();
        if (source == null || size <= 0 || size > (64L << 20) || prefix.split("/").length > 64) return list;
        byte[] data = new byte[(int) size];
        try {
            source.seek(location * 2048L);
            source.readFully(data);
        } catch (IOException e) {
            Logger.logException(e);
            return list;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 0;
        while (pos < data.length) {
            int length = data[pos] & 0xff;
            if (length == 0) {
                // Records do not cross sectors: the rest of this sector is padding
                pos = (pos / 2048 + 1) * 2048;
                continue;
            }
            if (pos + 33 > data.length || pos + length > data.length) break;
            int nameLength = data[pos + 32] & 0xff;
            if (33 + nameLength > length) {
                pos += length;
                continue;
            }
            boolean directory = (data[pos + 25] & 2) != 0;
            ExtentRange extent = new ExtentRange(buffer.getInt(pos + 2) & 0xffffffffL, buffer.getInt(pos + 10) & 0xffffffffL);
            String name;
            if (nameLength == 1 && data[pos + 33] == 0) name = ".";
            else if (nameLength == 1 && data[pos + 33] == 1) name = "..";
            else name = new String(data, pos + 33, nameLength, primaryNames ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
            ExtentCollector entry = new ExtentCollector(extent, name, directory);
            if (directory && !name.equals(".") && !name.equals("..")) {
                entry.setChildren(readDirectory(source, extent.getLocation(), extent.getSize(), prefix + "/" + name));
            }
            list.add(entry);
            pos += length;
        }
        return list;
    }

    /** How many names read well as ISO 9660 names: printable, no NUL bytes. */
    public static int scorePrimary(ArrayList list) {
        int score = 0;
        for (Object o : list) {
            String name = ((IndexEntry) o).getName();
            if (!name.equals(".") && !name.equals("..") && printable(name)) score++;
        }
        return score;
    }

    /**
     * How many names read well as Joliet names (UTF-16BE of mostly Latin text), plus one for each
     * that holds lower case: such long names are the ones 7-Zip lists, so they win a tie.
     */
    public static int scoreSecondary(ArrayList list) {
        int score = 0;
        for (Object o : list) {
            byte[] raw = ((IndexEntry) o).getName().getBytes(StandardCharsets.ISO_8859_1);
            if (raw.length < 2 || raw.length % 2 != 0) continue;
            String name = new String(raw, StandardCharsets.UTF_16BE);
            boolean latin = false;
            for (char c : name.toCharArray()) latin |= c < 0x80;
            if (!latin || !printable(name)) continue;
            score++;
            if (!name.equals(name.toUpperCase())) score++;
        }
        return score;
    }

    private static boolean printable(String name) {
        for (char c : name.toCharArray()) {
            if (c < 0x20 || c == 0x7f) return false;
        }
        return !name.isEmpty();
    }
}
