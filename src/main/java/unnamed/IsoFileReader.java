/*
 * Lists the files of a disc image through either its UDF or its ISO 9660 structures. The
 * constructor first runs a blocking UDF signature check. If that passes, mode becomes 2 and
 * getFiles later reads UDF file entries. Otherwise it reads the volume descriptors, scores the
 * root directory of each CD001 descriptor under both name sets, and records the best descriptor
 * and name choice on the DirectoryReader. getFiles builds the list once and caches it. The static
 * helpers flatten IndexEntry trees and resolve slash-separated paths, and close closes the files
 * that openIsoFile recorded.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IsoFileReader implements AutoCloseable {
    /**
     * The image that both the directory reader and the UDF reader read from.
     */
    public final UriRandomAccessFile isoSource;
    public final DirectoryReader directoryReader;
    public final UdfReader udfReader;
    /**
     * Files handed out by openIsoFile; close closes them. The same object can appear more than
     * once.
     */
    public final ArrayList openFiles;
    /**
     * 2 selects the UDF path in getFiles; any other value selects the ISO directory path.
     */
    public int mode;
    /**
     * Set with files once getFiles has built the list, so later calls return the cached list.
     */
    public boolean loaded;
    public ArrayList files;

    public IsoFileReader(UriRandomAccessFile uriRandomAccessFile) {
        uriRandomAccessFile.getClass();
        this.openFiles = new ArrayList();
        this.files = new ArrayList();
        this.isoSource = uriRandomAccessFile;
        DirectoryReader dirReader = new DirectoryReader();
        dirReader.separator = File.separatorChar;
        // -1 means no descriptor has been chosen yet; listRootFiles then uses the last one.
        dirReader.selectedIndex = -1;
        dirReader.primaryNames = true;
        dirReader.file = uriRandomAccessFile;
        this.directoryReader = dirReader;
        uriRandomAccessFile.getClass();
        UdfReader udf = new UdfReader();
        udf.fileIdMap = new HashMap();
        udf.keySpec = uriRandomAccessFile;
        this.udfReader = udf;
        if (mode == 0) {
            UdfSignatureCheck reader = new UdfSignatureCheck(udfReader, null, 1);
            // Runs the UDF check on the calling thread until it finishes. A positive result skips
            // descriptor scanning entirely.
            boolean booleanValue = (Boolean) CoroutineLauncher.runBlocking(CoroutineContextHolder.INSTANCE, reader);
            if (booleanValue) {
                mode = 2;
                this.openFiles.add(uriRandomAccessFile);
                return;
            }
        }
        VolumeDescriptor[] descriptors = directoryReader.readVolumeDescriptors();
        // With no descriptors, selectedIndex stays -1.
        if (descriptors.length == 0) {
            return;
        }
        int length = descriptors.length;
        int i = -1;
        boolean z = false;
        int i2 = -1;
        // Pick the descriptor whose directory tree scores best
        for (int i3 = 0; i3 < length; i3++) {
            VolumeDescriptor baseVolumeDescriptor = descriptors[i3];
            ExtentRange extent;
            // The type is masked to an unsigned byte. Types 1 and 2 read their root extent
            // differently, and any other type is read as case 1.
            switch (baseVolumeDescriptor.getType() & 255) {
                case 1:
                    extent = ((FileVolumeDescriptor) baseVolumeDescriptor).getRootExtent();
                    break;
                case 2:
                    extent = ((BytesWrapper) baseVolumeDescriptor).getRootExtent();
                    break;
                default:
                    extent = ((FileVolumeDescriptor) baseVolumeDescriptor).getRootExtent();
                    break;
            }
            FileVolumeDescriptor fileVolumeDescriptor = (FileVolumeDescriptor) baseVolumeDescriptor;
            byte[] identifier = fileVolumeDescriptor.identifier;
            Charset charset = StandardCharsets.UTF_8;
            charset.getClass();
            // Only descriptors with the ISO 9660 standard identifier take part in scoring.
            if (new String(identifier, charset).equals("CD001")) {
                ArrayList list = this.directoryReader.readDirectory(openIsoFile(), extent.getLocation(), extent.getSize(), "");
                int primaryScore = DirectoryReader.scorePrimary(new ArrayList(list));
                // Only a strictly higher score replaces the choice, and i2 starts at -1. If
                // descriptor 0 scores 5 under both name sets, the primary names win; a later
                // descriptor that also scores 5 does not replace it.
                if (primaryScore > i2) {
                    i = i3;
                    i2 = primaryScore;
                    z = true;
                }
                int secondaryScore = DirectoryReader.scoreSecondary(new ArrayList(list));
                if (secondaryScore > i2) {
                    i2 = secondaryScore;
                    z = false;
                    i = i3;
                }
            }
        }
        this.directoryReader.primaryNames = z;
        this.directoryReader.selectedIndex = i;
    }

    /**
     * Flattens a tree depth first, adding children before their parent. Entries with empty, "." or
     * ".." names are neither added nor descended into, so self and parent links cannot recurse. An
     * entry already in the list by equals is not added again.
     */
    public static void collectEntries(IndexEntry indexEntry, ArrayList arrayList) {
        if (indexEntry.isDirectory()) {
            for (IndexEntry indexEntry2 : (ArrayList<IndexEntry>) indexEntry.getChildren()) {
                if (!((ArrayList<IndexEntry>) arrayList).contains(indexEntry2)) {
                    String name = indexEntry2.getName();
                    if (name.length() > 0 && !name.equals(".") && !name.equals("..")) {
                        ((ArrayList<IndexEntry>) arrayList).add(indexEntry2);
                    }
                }
                if (indexEntry2.isDirectory()) {
                    String name2 = indexEntry2.getName();
                    if (name2.length() > 0 && !name2.equals(".") && !name2.equals("..")) {
                        collectEntries(indexEntry2, arrayList);
                    }
                }
            }
        }
        if (!((ArrayList<IndexEntry>) arrayList).contains(indexEntry)) {
            String name3 = indexEntry.getName();
            if (name3.length() <= 0 || name3.equals(".") || name3.equals("..")) {
                return;
            }
            ((ArrayList<IndexEntry>) arrayList).add(indexEntry);
        }
    }

    /**
     * Matches path segments one level at a time: at depth i it takes the first entry whose name
     * matches strArr[i], returns it for the last segment, and otherwise searches its children. A
     * failed deeper search returns null without trying later siblings.
     */
    public static IndexEntry findEntry(String[] strArr, List list, int i) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            IndexEntry indexEntry = (IndexEntry) it.next();
            String name = indexEntry.getName();
            if (StringSearch.contains(name, ";", false)) {
                // Keep only the part before the first ';'
                Pattern pattern = Pattern.compile(";");
                pattern.getClass();
                StringSearch.checkLimit(0);
                Matcher matcher = pattern.matcher(name);
                List parts;
                if (!matcher.find()) {
                    parts = ListFactory.listOf(name.toString());
                } else {
                    ArrayList arrayList = new ArrayList(10);
                    int start = 0;
                    do {
                        arrayList.add(name.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    arrayList.add(name.subSequence(start, name.length()).toString());
                    parts = arrayList;
                }
                // A name such as "README.TXT;1" is compared as "README.TXT".
                name = ((String[]) ((Collection) parts).toArray(new String[0]))[0];
            }
            // Called with an empty strArr, this indexing throws as soon as the list has any entry.
            if (ObjectChecks.areEqual(strArr[i], name)) {
                if (i == strArr.length - 1) {
                    return indexEntry;
                }
                return findEntry(strArr, indexEntry.getChildren(), i + 1);
            }
        }
        return null;
    }

    /**
     * Makes the path absolute, turns backslashes into '/' and collapses runs of separators.
     * "dir\\sub//f.txt" becomes "/dir/sub/f.txt" and splits into ["", "dir", "sub", "f.txt"]. The
     * leading empty segment must match a top-level entry with an empty name. The path "/" returns
     * the first entry of the list.
     */
    public static IndexEntry findEntryByPath(String str, List list) {
        String str2 = File.separator;
        str2.getClass();
        if (!StringTransform.startsWith(str, str2, false)) {
            str = str2.concat(str);
        }
        String replaceAll = ErrorFormatter.replaceAll("\\\\+|/+", StringTransform.replace(str, "\\", "/", false), "/");
        if (!"/".equals(replaceAll)) {
            Pattern compile = Pattern.compile("/");
            compile.getClass();
            StringSearch.checkLimit(0);
            Matcher matcher = compile.matcher(replaceAll);
            List list2;
            if (!matcher.find()) {
                list2 = ListFactory.listOf(replaceAll.toString());
            } else {
                ArrayList arrayList = new ArrayList(10);
                int i = 0;
                do {
                    arrayList.add(replaceAll.subSequence(i, matcher.start()).toString());
                    i = matcher.end();
                } while (matcher.find());
                arrayList.add(replaceAll.subSequence(i, replaceAll.length()).toString());
                list2 = arrayList;
            }
            // Drop trailing empty segments
            if (!list2.isEmpty()) {
                ListIterator listIterator = list2.listIterator(list2.size());
                while (listIterator.hasPrevious()) {
                    if (((String) listIterator.previous()).length() != 0) {
                        // After previous() returns the element at index k, nextIndex() is k, so
                        // taking k + 1 keeps everything up to the last non-empty segment. "/dir/"
                        // gives ["", "dir", ""], which is cut to ["", "dir"].
                        list2 = CollectionUtils.take((Iterable) list2, listIterator.nextIndex() + 1);
                        return findEntry((String[]) ((Collection) list2).toArray(new String[0]), list, 0);
                    }
                }
            }
            list2 = EmptyHolder.INSTANCE;
            return findEntry((String[]) ((Collection) list2).toArray(new String[0]), list, 0);
        }
        return (IndexEntry) list.get(0);
    }

    @Override
    public final void close() {
        Iterator it = this.openFiles.iterator();
        while (it.hasNext()) {
            RandomAccessFile file = (RandomAccessFile) it.next();
            if (file.getChannel().isOpen()) {
                try {
                    file.close();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Reads the descriptors again and wraps the selected root extent in one ExtentCollector whose
     * children are the entries of the root directory. Returns a one-element list, or an empty list
     * when no extent is available.
     */
    public final ArrayList listRootFiles() {
        ExtentRange extent;
        DirectoryReader reader = this.directoryReader;
        VolumeDescriptor[] descriptors = reader.readVolumeDescriptors();
        if (reader.selectedIndex == -1) {
            // With 3 descriptors and none chosen, index 2 is used. With 0 descriptors the index
            // stays -1 and the result is empty.
            reader.selectedIndex = descriptors.length - 1;
        }
        int i = reader.selectedIndex;
        if (i != -1 && i < descriptors.length) {
            switch (descriptors[i].getType()) {
                case 1:
                    extent = ((FileVolumeDescriptor) descriptors[reader.selectedIndex]).getRootExtent();
                    break;
                case 2:
                    extent = ((BytesWrapper) descriptors[reader.selectedIndex]).getRootExtent();
                    break;
                default:
                    extent = ((FileVolumeDescriptor) descriptors[reader.selectedIndex]).getRootExtent();
                    break;
            }
        } else {
            extent = null;
        }
        if (extent == null) {
            return new ArrayList();
        }
        ExtentCollector collector = new ExtentCollector(extent, reader.primaryNames);
        ExtentCollector[] extentCollectorArr = new ExtentCollector[1];
        extentCollectorArr[0] = collector;
        ArrayList a = this.directoryReader.readDirectory(openIsoFile(), extent.getLocation(), extent.getSize(), "");
        collector.setChildren(new ArrayList(a));
        return ListFactory.arrayListOf(extentCollectorArr);
    }

    /**
     * Reads the UDF descriptors only while reader.storage is null, then reads the file entries on
     * every call. Logs the error and returns null on an IO or UDF failure. Throws UdfException
     * when the signature check fails.
     */
    public final ArrayList listUdfFiles() throws UdfException {
        ArrayList arrayList;
        ArrayList arrayList2;
        UdfReader reader = this.udfReader;
        ArrayList arrayList3 = (ArrayList) reader.storage;
        UriRandomAccessFile uriRandomAccessFile = (UriRandomAccessFile) reader.keySpec;
        if (arrayList3 == null) {
            if (arrayList3 == null) {
                // storage is set before the read, so a failed read is not attempted again on the
                // next call.
                reader.storage = new ArrayList();
                ArrayList arrayList4 = (ArrayList) reader.encryptor;
                // Runs the signature check only when reader.encryptor is still null. The first
                // element of that list is passed to readDescriptors as the start position.
                if (arrayList4 == null) {
                    UdfSignatureCheck check = new UdfSignatureCheck(reader, null, 1);
                    boolean booleanValue = (Boolean) CoroutineLauncher.runBlocking(CoroutineContextHolder.INSTANCE, check);
                    if (!booleanValue) {
                        throw new UdfException("Image does not appear to be a UDF image.");
                    }
                }
                try {
                    if (uriRandomAccessFile == null) {
                        throw new IOException("Can Not Open Iso File");
                    }
                    ArrayList arrayList5 = (ArrayList) reader.encryptor;
                    arrayList5.getClass();
                    reader.readDescriptors(uriRandomAccessFile, ((Number) arrayList5.get(0)).longValue(), -1L);
                } catch (IOException e) {
                    Logger.logException(e);
                    return null;
                } catch (UdfException e) {
                    Logger.logException(e);
                    return null;
                }
            }
            ((ArrayList) reader.storage).getClass();
        }
        try {
            if (uriRandomAccessFile == null) {
                throw new IOException("Can Not Open Iso File");
            }
            arrayList = reader.readFileEntries(uriRandomAccessFile);
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } catch (UdfException e) {
            Logger.logException(e);
            return null;
        }
        // Returns a copy, so callers cannot change the reader's own list.
        arrayList2 = new ArrayList(arrayList);
        return arrayList2;
    }

    /**
     * Returns the one shared source rather than opening a new file, and records it on each call so
     * that close reaches it. Logs the error and returns null when there is no source.
     */
    public final RandomAccessFile openIsoFile() {
        RandomAccessFile uriRandomAccessFile = this.isoSource;
        if (uriRandomAccessFile != null) {
            this.openFiles.add(uriRandomAccessFile);
            return uriRandomAccessFile;
        }
        Logger.logError("Can Not Open Iso File");
        return null;
    }

    public final List getFiles() {
        if (!this.loaded) {
            ArrayList<Object> arrayList = new ArrayList<>();
            try {
                // Any failure, including a null list from listUdfFiles making addAll throw, leaves
                // files empty. loaded is still set, so the load is not retried.
                arrayList.addAll(mode == 2 ? listUdfFiles() : listRootFiles());
            } catch (Exception unused) {
            }
            this.files = arrayList;
            this.loaded = true;
        }
        return files;
    }
}
