/*
 * Packs nine unrelated coroutine bodies into one SuspendLambda, and the kind code fixed at
 * construction picks which one runs. The bodies show a consent form, check bytes of a disk image,
 * classify archive entries for boot detection, read Windows image metadata through WimLib, run a
 * blocking function that is interrupted on cancellation, store results into UI state or an archive
 * handle, start partition creation from a parameter map, and read bytes from an archive stream.
 * The coroutine machinery calls create to get a fresh copy bound to a continuation and then calls
 * invokeSuspend on it; invoke does both in one step. Kind selects the branch in all three methods,
 * so their case numbers must stay in step. firstArg and secondArg carry the captured inputs,
 * except for kinds 4 and 7, where create writes the receiver into firstArg.
 */
package unnamed;

import com.appodeal.consent.ConsentManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torbera.commons.MyApplication;
import com.torbera.commons.MyMainActivity;
import com.torbera.filesystems.windows.WimLib;
import com.torbera.filesystems.windows.WimLibIO;
import com.torbera.rufus.MainActivity;
import com.torbera.sevenzipjbinding.IInArchive;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class CoroutineTask2 extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Captured first input; it is not final because create for kinds 4 and 7 writes the receiver
     * here after construction.
     */
    public Object firstArg;
    /**
     * Captured second input, whose type depends on kind, for example BootImageInfo for kinds 1 and
     * 2 or a Function0 for kind 4.
     */
    public final Object secondArg;
    /**
     * Branch selector read by create, invoke and invokeSuspend; values 0 to 7 pick a case, and any
     * other value falls to the archive-stream read.
     */
    public final int kind;

    /**
     * Used for kinds whose two inputs are both known when the lambda is built; arity 2 in super
     * matches Function2.
     */
    public CoroutineTask2(Object obj, Object obj2, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.firstArg = obj;
        this.secondArg = obj2;
    }

    /**
     * Used for kinds 4 and 7, which capture only secondArg; firstArg stays null until create
     * stores the receiver in it.
     */
    public CoroutineTask2(Object obj, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.secondArg = obj;
    }

    /**
     * Appends a BootEntry with the task's path and the given type to bootloaders; duplicates are
     * not filtered, so a file that matches two checks gets two entries.
     */
    public static final void addBootEntry(BootImageInfo bootImageInfo, ExtractTask task, BootEntryType type) {
        bootImageInfo.bootloaders.add(new BootEntry(task.path, type));
    }

    /**
     * Returns a new instance of the same kind bound to the given continuation, so each run has its
     * own state; for most kinds obj is ignored and the captured inputs are copied over.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kind) {
            case 0: return new CoroutineTask2((MyMainActivity) firstArg, (AdCallbackHolder) secondArg, continuation, 0);
            case 1: return new CoroutineTask2((RandomAccessFile) firstArg, (BootImageInfo) secondArg, continuation, 1);
            case 2: return new CoroutineTask2((ExtractTask) firstArg, (BootImageInfo) secondArg, continuation, 2);
            case 3: return new CoroutineTask2((BootImageInfo) firstArg, (ArchiveHandle) secondArg, continuation, 3);
            case 4:
                // Kind 4 needs the CoroutineScope receiver at run time, so obj is stored as
                // firstArg rather than as a captured value.
                CoroutineTask2 task = new CoroutineTask2((Function0) secondArg, continuation, 4);
                task.firstArg = obj;
                return task;
            case 5: return new CoroutineTask2((SettingsScreen) firstArg, (OperationResult) secondArg, continuation, 5);
            case 6: return new CoroutineTask2((IInArchive) firstArg, (ArchiveHandle) secondArg, continuation, 6);
            case 7:
                // Kind 7 receives its parameter Map as the receiver, and it is stored the same
                // way.
                CoroutineTask2 mapTask = new CoroutineTask2((MainActivity) secondArg, continuation, 7);
                mapTask.firstArg = obj;
                return mapTask;
            // Kind 8 and any unknown kind build the archive-stream reader, so an out-of-range kind
            // becomes 8 in the copy.
            default: return new CoroutineTask2((ArchiveStream) firstArg, (byte[]) secondArg, continuation, 8);
        }
    }

    /**
     * Starts a fresh copy with Unit as the resume value; kinds 1, 2, 5, 6 and 7 drop the body's
     * result and return Unit, while 0, 3, 4 and the default return what invokeSuspend produced,
     * such as the Boolean of kind 3 or the byte count of kind 8.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: return ((CoroutineTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 1: ((CoroutineTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit); return unit;
            case 2: ((CoroutineTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit); return unit;
            case 3: return ((CoroutineTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 4: return ((CoroutineTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 5: ((CoroutineTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit); return unit;
            case 6: ((CoroutineTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit); return unit;
            // The kind 7 receiver must be a Map; any other receiver fails this cast with
            // ClassCastException.
            case 7: ((CoroutineTask2) create((Map) obj, (Continuation) obj2)).invokeSuspend(unit); return unit;
            default: return ((CoroutineTask2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Anything thrown below, including checked IOExceptions from file seeks and reads, reaches
        // the catch at the end and is rethrown without wrapping.
        try {
            switch (kind) {
                // Asks ConsentManager to load and show the consent form for the activity, with a
                // listener built around the holder; on success the body returns Unit at once.
                case 0: {
                    AdCallbackHolder adCallbackHolder = (AdCallbackHolder) secondArg;
                    CoroutineResultKt.throwOnFailure(obj);
                    try {
                        ConsentManager.loadAndShowConsentFormIfRequired((MyMainActivity) firstArg, new ConsentDismissListener(adCallbackHolder));
                        return Unit.INSTANCE;
                    } catch (Throwable e2) {
                        FirebaseCrashlytics.getInstance().recordException(e2);
                        return adCallbackHolder.complete(Boolean.FALSE);
                    }
                }
                // Reads a disk image: it sets hasPatch from the two bytes at offset 510 and then
                // reads the first 8 bytes.
                case 1: {
                    Unit unit = Unit.INSTANCE;
                    BootImageInfo bootImageInfo4 = (BootImageInfo) secondArg;
                    CoroutineResultKt.throwOnFailure(obj);
                    byte[] bArr = new byte[2];
                    RandomAccessFile randomAccessFile = (RandomAccessFile) firstArg;
                    randomAccessFile.seek(510L);
                    // Bytes 510 and 511 must exist, so the file needs at least 512 bytes; a
                    // 400-byte file ends here with Unit and leaves hasPatch untouched.
                    if (randomAccessFile.getFilePointer() < 0 || randomAccessFile.getFilePointer() + 2 > randomAccessFile.length()) {
                        return unit;
                    }
                    // A read that returns -1 at end of file logs an error and returns null instead
                    // of Unit.
                    if (randomAccessFile.read(bArr) < 0) {
                        Logger.error("Can not read from file");
                        return null;
                    }
                    // hasPatch is true only if both bytes equal SignatureBytes.bootSignature
                    // exactly.
                    bootImageInfo4.hasPatch = Arrays.equals(bArr, SignatureBytes.bootSignature);
                    byte[] bArr2 = new byte[8];
                    randomAccessFile.seek(0L);
                    // The 8-byte read from offset 0 handles failure the same way, returning null.
                    if (randomAccessFile.read(bArr2) < 0) {
                        Logger.error("Can not read from file");
                        return null;
                    }
                    Arrays.equals(bArr2, SignatureBytes.headerMagic);
                    return unit;
                }
                // Classifies one archive entry by its name and parent directory and records the
                // result in the shared BootImageInfo; it reads only the entry's path and size,
                // never its content.
                case 2: {
                    BootImageInfo bootImageInfo2 = (BootImageInfo) secondArg;
                    CoroutineResultKt.throwOnFailure(obj);
                    ExtractTask task = (ExtractTask) firstArg;
                    long j = task.size;
                    String str = task.path;
                    // Splits the path at the last slash; /boot/isolinux/isolinux.cfg gives
                    // fileName isolinux.cfg and parentPath /boot/isolinux.
                    String fileName = StringUtils.substringAfterLast(str, "/");
                    String parentPath = StringUtils.substringBeforeLast(str, "/", "");
                    // Drops one leading slash so the directory checks below see boot/isolinux
                    // rather than /boot/isolinux.
                    if (PathPrefixChecks.startsWith(parentPath, "/", false)) {
                        parentPath = parentPath.substring(1);
                    }
                    // The extension is the text after the last dot of the name, or empty when
                    // there is no dot; isolinux.cfg gives cfg.
                    String extension = StringUtils.substringAfterLastChar('.', fileName, "");
                    Locale locale = Locale.ROOT;
                    // Lowercasing with Locale.ROOT makes the name checks case-insensitive without
                    // depending on the device locale.
                    String lowerCase = fileName.toLowerCase(locale);
                    lowerCase.getClass();
                    String lowerCase2 = "txt.cfg".toLowerCase(locale);
                    lowerCase2.getClass();
                    // This first chain is exclusive: only the first matching rule among txt.cfg,
                    // the syslinux config names, menu.c32 and vesamenu.c32 adds an entry.
                    if (lowerCase.equals(lowerCase2)) {
                        addBootEntry(bootImageInfo2, task, BootEntryType.TXT_CFG);
                    } else {
                        String[] connTypeList = SignatureBytes.syslinuxConfigNames;
                        ArrayList arrayList = new ArrayList(5);
                        // The loop reads exactly five names, so syslinuxConfigNames must hold at
                        // least five; any further names are ignored.
                        for (int i = 0; i < 5; i++) {
                            String lowerCase3 = connTypeList[i].toLowerCase(Locale.ROOT);
                            lowerCase3.getClass();
                            arrayList.add(lowerCase3);
                        }
                        if (arrayList.contains(lowerCase)) {
                            addBootEntry(bootImageInfo2, task, BootEntryType.SYSLINUX_CFG);
                        } else {
                            String lowerCase4 = "menu.c32".toLowerCase(Locale.ROOT);
                            lowerCase4.getClass();
                            if (lowerCase.equals(lowerCase4)) {
                                // Only a menu.c32 of 53500 bytes or less is recorded as
                                // OLD_MENU_C32; a larger one adds nothing here.
                                if (j <= 53500) {
                                    try {
                                        addBootEntry(bootImageInfo2, task, BootEntryType.OLD_MENU_C32);
                                    } catch (Exception e3) {
                                    }
                                }
                            } else {
                                String lowerCase5 = "vesamenu.c32".toLowerCase(Locale.ROOT);
                                lowerCase5.getClass();
                                // In the same way, vesamenu.c32 is recorded only at 148000 bytes
                                // or less.
                                if (lowerCase.equals(lowerCase5) && j <= 148000) {
                                    try {
                                        addBootEntry(bootImageInfo2, task, BootEntryType.OLD_VESAMENU_C32);
                                    } catch (Exception e4) {
                                    }
                                }
                            }
                        }
                    }
                    // This block is independent of the chain above, so txt.cfg can also land here;
                    // the extension test is case-sensitive, so TXT.CFG gives extension CFG and
                    // skips the block.
                    if (extension.equals("cfg")) {
                        String lowerCase6 = fileName.toLowerCase(Locale.ROOT);
                        lowerCase6.getClass();
                        String[] conns = SignatureBytes.grubConfigNames;
                        ArrayList arrayList2 = new ArrayList(2);
                        // Only the first two grubConfigNames are read.
                        for (int i2 = 0; i2 < 2; i2++) {
                            Locale locale2 = Locale.ROOT;
                            String lowerCase7 = conns[i2].toLowerCase(locale2);
                            lowerCase7.getClass();
                            arrayList2.add(lowerCase7);
                        }
                        if (arrayList2.contains(lowerCase6)) {
                            addBootEntry(bootImageInfo2, task, BootEntryType.GRUB_CFG);
                        } else {
                            String lowerCase8 = "menu.cfg".toLowerCase(Locale.ROOT);
                            lowerCase8.getClass();
                            if (lowerCase6.equals(lowerCase8)) {
                                addBootEntry(bootImageInfo2, task, BootEntryType.MENU_CFG);
                            } else {
                                // Any other cfg file is recorded as plain CFG, so each file
                                // reaching this block gets exactly one entry from it.
                                addBootEntry(bootImageInfo2, task, BootEntryType.CFG);
                            }
                        }
                    }
                    // This check compares the full path, not just the file name.
                    if (SignatureBytes.pathEquals(str, "boot/grub/i386-pc/normal.mod")) {
                        addBootEntry(bootImageInfo2, task, BootEntryType.GRUB_NORMAL_MOD);
                    }
                    // A parent directory that starts with casper and also contains pop-os sets
                    // hasDrivers.
                    if (PathPrefixChecks.startsWith(parentPath, "casper", true)) {
                        String lowerCase9 = parentPath.toLowerCase(Locale.ROOT);
                        lowerCase9.getClass();
                        String lowerCase10 = "pop-os".toLowerCase(Locale.ROOT);
                        lowerCase10.getClass();
                        if (StringUtils.containsText(lowerCase9, lowerCase10, false)) {
                            bootImageInfo2.hasDrivers = true;
                        }
                    }
                    fileName.equalsIgnoreCase("ldlinux.c32");
                    // Applies to root-level files only: each recognised name sets one flag or adds
                    // one entry, and the first match in the chain wins.
                    if (parentPath.length() == 0 || parentPath.equals("/")) {
                        String lowerCase11 = fileName.toLowerCase(Locale.ROOT);
                        lowerCase11.getClass();
                        String lowerCase12 = "ldlinux.sys".toLowerCase(Locale.ROOT);
                        lowerCase12.getClass();
                        if (lowerCase11.equals(lowerCase12)) {
                            addBootEntry(bootImageInfo2, task, BootEntryType.LDLINUX_SYS);
                        } else {
                            String lowerCase13 = "bootmgr".toLowerCase(Locale.ROOT);
                            lowerCase13.getClass();
                            if (lowerCase11.equals(lowerCase13)) {
                                bootImageInfo2.hasHotfix = true;
                            } else {
                                String lowerCase14 = "bootmgr.efi".toLowerCase(Locale.ROOT);
                                lowerCase14.getClass();
                                if (lowerCase11.equals(lowerCase14)) {
                                    bootImageInfo2.isEnabled = true;
                                } else {
                                    String lowerCase15 = "grldr".toLowerCase(Locale.ROOT);
                                    lowerCase15.getClass();
                                    if (lowerCase11.equals(lowerCase15)) {
                                        bootImageInfo2.hasReactosFallback = true;
                                    } else {
                                        String lowerCase16 = "kolibri.img".toLowerCase(Locale.ROOT);
                                        lowerCase16.getClass();
                                        if (lowerCase11.equals(lowerCase16)) {
                                            bootImageInfo2.isHidden = true;
                                        } else {
                                            String lowerCase17 = ".miso".toLowerCase(Locale.ROOT);
                                            lowerCase17.getClass();
                                            if (lowerCase11.equals(lowerCase17)) {
                                                bootImageInfo2.hasDrivers = true;
                                            } else {
                                                String[] filename = SignatureBytes.md5SumNames;
                                                ArrayList arrayList3 = new ArrayList(2);
                                                // Only two md5SumNames are read.
                                                for (int i3 = 0; i3 < 2; i3++) {
                                                    String lowerCase18 = filename[i3].toLowerCase(Locale.ROOT);
                                                    lowerCase18.getClass();
                                                    arrayList3.add(lowerCase18);
                                                }
                                                if (arrayList3.contains(lowerCase11)) {
                                                    addBootEntry(bootImageInfo2, task, BootEntryType.MD5_SUM);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Sets isRemovable when the full path contains the Panther unattend.xml
                    // location under sources/$OEM$.
                    if (StringUtils.containsText(str, "sources/$OEM$/$$/Panther/unattend.xml", true)) {
                        bootImageInfo2.isRemovable = true;
                    }
                    if (fileName.equalsIgnoreCase("setupldr.sys")) {
                        addBootEntry(bootImageInfo2, task, BootEntryType.REACtOS);
                    }
                    // efiImagePattern is tested against the bare file name, not the path.
                    if (SignatureBytes.efiImagePattern.matches(fileName)) {
                        addBootEntry(bootImageInfo2, task, BootEntryType.EFI_IMG);
                    }
                    // For a file directly in efi/boot, the exact file name is looked up in
                    // efiBootloaders and the mapped EfiBootloader, not a BootEntry, goes to
                    // entries; an unknown name adds nothing.
                    if (SignatureBytes.pathEquals(parentPath, "efi/boot")) {
                        EfiBootloader n = (EfiBootloader) SignatureBytes.efiBootloaders.get(fileName);
                        if (n != null) {
                            bootImageInfo2.entries.add(n);
                        }
                    }
                    // Both sources checks run, so a name listed in both winInstallFiles and
                    // winBootFiles gets a WININST entry and a WINBOOT entry.
                    if (PathPrefixChecks.endsWith(parentPath, "sources", true)) {
                        String[] boot = SignatureBytes.winInstallFiles;
                        ArrayList arrayList2 = new ArrayList(boot.length);
                        for (String str2 : boot) {
                            String lowerCase19 = str2.toLowerCase(Locale.ROOT);
                            lowerCase19.getClass();
                            arrayList2.add(lowerCase19);
                        }
                        String lowerCase20 = fileName.toLowerCase(Locale.ROOT);
                        lowerCase20.getClass();
                        if (arrayList2.contains(lowerCase20)) {
                            addBootEntry(bootImageInfo2, task, BootEntryType.WININST);
                        }
                    }
                    if (PathPrefixChecks.endsWith(parentPath, "sources", true)) {
                        String[] boot2 = SignatureBytes.winBootFiles;
                        ArrayList arrayList3 = new ArrayList(boot2.length);
                        for (String str3 : boot2) {
                            String lowerCase21 = str3.toLowerCase(Locale.ROOT);
                            lowerCase21.getClass();
                            arrayList3.add(lowerCase21);
                        }
                        String lowerCase22 = fileName.toLowerCase(Locale.ROOT);
                        lowerCase22.getClass();
                        if (arrayList3.contains(lowerCase22)) {
                            addBootEntry(bootImageInfo2, task, BootEntryType.WINBOOT);
                        }
                    }
                    String[] boot3 = SignatureBytes.winPeFiles;
                    ArrayList<String> arrayList4 = new ArrayList<>(boot3.length);
                    for (String str4 : boot3) {
                        String lowerCase23 = str4.toLowerCase(Locale.ROOT);
                        lowerCase23.getClass();
                        arrayList4.add(lowerCase23);
                    }
                    String lowerCase24 = fileName.toLowerCase(Locale.ROOT);
                    lowerCase24.getClass();
                    // For a WinPE file name, the first WinPeType whose path matches the parent
                    // directory is added to files; if no directory matches, nothing is recorded,
                    // even for txtsetup.sif.
                    if (arrayList4.contains(lowerCase24)) {
                        Iterator it = WinPeType.all.iterator();
                        Object found;
                        while (true) {
                            if (!it.hasNext()) {
                                found = null;
                                break;
                            }
                            Object obj2 = it.next();
                            if (SignatureBytes.pathEquals(((WinPeType) obj2).path, parentPath)) {
                                found = obj2;
                                break;
                            }
                        }
                        WinPeType winPeType = (WinPeType) found;
                        if (winPeType != null) {
                            bootImageInfo2.files.add(winPeType);
                            if (fileName.equalsIgnoreCase("txtsetup.sif")) {
                                addBootEntry(bootImageInfo2, task, BootEntryType.WINPE_TXTSETUP);
                            }
                        }
                    }
                    String[] isolinuxBin = SignatureBytes.isolinuxBinNames;
                    ArrayList arrayList5 = new ArrayList(isolinuxBin.length);
                    for (String str5 : isolinuxBin) {
                        String lowerCase25 = str5.toLowerCase(Locale.ROOT);
                        lowerCase25.getClass();
                        arrayList5.add(lowerCase25);
                    }
                    String lowerCase26 = fileName.toLowerCase(Locale.ROOT);
                    lowerCase26.getClass();
                    // isolinux binary names match in any directory.
                    if (arrayList5.contains(lowerCase26)) {
                        addBootEntry(bootImageInfo2, task, BootEntryType.ISOLINUX_BIN);
                    }
                    // Entries smaller than BootImageInfo.largeFileSize stop here; larger ones mark
                    // the image prepared and add their name and size to images.
                    if (j < BootImageInfo.largeFileSize) {
                        return Unit.INSTANCE;
                    }
                    try {
                        bootImageInfo2.isPrepared = true;
                        bootImageInfo2.images.add(new Pair(fileName, new Long(j)));
                        return Unit.INSTANCE;
                    } catch (Exception e5) {
                        // If adding fails, isPrepared is still set.
                        bootImageInfo2.isPrepared = true;
                        return Unit.INSTANCE;
                    }
                }
                // Reads the XML metadata of the Windows image named in bootloaders and passes it
                // to parseVersionXml; it returns TRUE on success and FALSE when no image entry
                // exists, the archive lacks the entry, or something throws.
                case 3: {
                    BootImageInfo bootImageInfo = (BootImageInfo) firstArg;
                    ArrayList arrayList = bootImageInfo.bootloaders;
                    ArchiveHandle archiveHandle = (ArchiveHandle) secondArg;
                    CoroutineResultKt.throwOnFailure(obj);
                    Boolean result;
                    lookup:
                    try {
                        // A WININST entry is preferred; the first WINBOOT entry is used only when
                        // there is no WININST entry.
                        Iterator it2 = arrayList.iterator();
                        Object found;
                        while (true) {
                            if (!it2.hasNext()) {
                                found = null;
                                break;
                            }
                            Object obj3 = it2.next();
                            if (((BootEntry) obj3).type == BootEntryType.WININST) {
                                found = obj3;
                                break;
                            }
                        }
                        BootEntry bootEntry = (BootEntry) found;
                        Iterator it3 = arrayList.iterator();
                        Object found2;
                        while (true) {
                            if (!it3.hasNext()) {
                                found2 = null;
                                break;
                            }
                            Object obj4 = it3.next();
                            if (((BootEntry) obj4).type == BootEntryType.WINBOOT) {
                                found2 = obj4;
                                break;
                            }
                        }
                        BootEntry bootEntry2 = (BootEntry) found2;
                        if (bootEntry == null) {
                            if (bootEntry2 == null) {
                                result = Boolean.FALSE;
                                break lookup;
                            }
                            bootEntry = bootEntry2;
                        }
                        String str6 = bootEntry.path;
                        ExtractTask d = archiveHandle.findEntry(str6);
                        if (d == null) {
                            result = Boolean.FALSE;
                            break lookup;
                        }
                        long j2 = d.offset;
                        // The entry's offset and size mark out a region of the archive source,
                        // which WimLib then reads as the image file.
                        ContextRegionFile wimFlags = new ContextRegionFile(archiveHandle.getSource(), j2, d.size);
                        // WimLib opens the image under the same name it was registered with, the
                        // part after the last slash; sources/install.wim gives install.wim.
                        String wimName = StringUtils.substringAfterLastChar('/', str6, str6);
                        WimLibIO.registerInterface(wimName, wimFlags);
                        WimLib.globalInit(0);
                        WimHandle openWim = WimLib.openWim(wimName, 0);
                        String xmlData;
                        // The handle is closed on both paths: with the throwable attached when
                        // reading the XML fails, and with null otherwise.
                        try {
                            xmlData = WimLib.getXmlData(openWim);
                        } catch (Throwable th) {
                            ResourceUtils.closeFinally(openWim, th);
                            throw th;
                        }
                        ResourceUtils.closeFinally(openWim, null);
                        // Null or empty XML skips parsing but still counts as success.
                        if (xmlData != null && xmlData.length() != 0) {
                            bootImageInfo.parseVersionXml(xmlData);
                        }
                        result = Boolean.TRUE;
                    } catch (Exception e6) {
                        // Exceptions are printed and yield FALSE; only if printing itself throws
                        // does cleanup run early before the rethrow.
                        try {
                            e6.printStackTrace();
                        } catch (Throwable th2) {
                            WimLib.globalCleanup();
                            throw th2;
                        }
                        result = Boolean.FALSE;
                    } catch (Throwable th3) {
                        th3.printStackTrace();
                        result = Boolean.FALSE;
                    }
                    // Runs on every path that does not rethrow, including the early FALSE results
                    // reached before globalInit was called.
                    WimLib.globalCleanup();
                    return result;
                }
                // Runs the blocking function0 on the current thread while an InterruptState is
                // registered on the scope's Job, and returns the function's result.
                case 4: {
                    CoroutineResultKt.throwOnFailure(obj);
                    CoroutineScope coroutineScope = (CoroutineScope) firstArg;
                    CoroutineContext coroutineContext = coroutineScope.getCoroutineContext();
                    Function0 function0 = (Function0) secondArg;
                    try {
                        // lets the compiler accept the InterruptedException handler
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        InterruptState state = new InterruptState();
                        // The handle from registering on the Job is stored in the state before the
                        // loop starts.
                        state.completionHandle = CoroutineResultKt.invokeOnCompletion(CoroutineResultKt.getJob(coroutineContext), true, state);
                        AtomicIntegerFieldUpdater updater = InterruptState.stateUpdater;
                        // State 0 is confirmed with a compare-and-set and retried if another
                        // thread changed it in the meantime; states 2 and 3 also go on to the
                        // call, and any other value fails through failInvalidState.
                        while (true) {
                            int current = updater.get(state);
                            if (current != 0) {
                                if (current != 2 && current != 3) {
                                    InterruptState.failInvalidState(current);
                                    throw null;
                                }
                            } else if (!updater.compareAndSet(state, current, 0)) {
                                continue;
                            }
                            try {
                                return function0.invoke();
                            } finally {
                                // release runs whether function0 returns or throws.
                                state.release();
                            }
                        }
                    } catch (InterruptedException e8) {
                        // An interrupt during the call surfaces as a CancellationException with
                        // the InterruptedException as its cause.
                        throw new CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e8);
                    }
                }
                // Publishes the UriRandomAccessFile held by the OperationResult into the screen's
                // view model; a value of another type throws ClassCastException.
                case 5: {
                    CoroutineResultKt.throwOnFailure(obj);
                    SettingsScreen isoBurnerFragment = (SettingsScreen) firstArg;
                    isoBurnerFragment.viewModel.fileHandle.setValue((UriRandomAccessFile) ((OperationResult) secondArg).value);
                    return Unit.INSTANCE;
                }
                // Attaches the opened IInArchive to the handle, replacing any archive set before.
                case 6: {
                    ArchiveHandle archiveHandle2 = (ArchiveHandle) secondArg;
                    CoroutineResultKt.throwOnFailure(obj);
                    archiveHandle2.archive = (IInArchive) firstArg;
                    return Unit.INSTANCE;
                }
                // Starts partition creation from a map with keys name, size, fileSystem and
                // volumeLabel: it checks them and the free space, stores a pending
                // PartitionCreateTask and opens a directory picker; a null map does nothing.
                case 7: {
                    Unit unit = Unit.INSTANCE;
                    Map map = (Map) firstArg;
                    CoroutineResultKt.throwOnFailure(obj);
                    try {
                        if (map != null) {
                            Object obj5 = map.get("name");
                            // getClass throws NullPointerException for a missing name, and the
                            // outer catch turns that into the can_not_create_partition dialog; a
                            // missing size is handled the same way.
                            obj5.getClass();
                            String str7 = (String) obj5;
                            ChunkState measureContext = new ChunkState(0);
                            Object obj6 = map.get("size");
                            obj6.getClass();
                            // Sizes up to 41943040 bytes are raised to that floor: 10000000
                            // becomes 41943040, while 100000000 is kept.
                            if ((measureContext.value = (Long) obj6) <= 41943040L) {
                                measureContext.value = 41943040L;
                            }
                            Iterator it4 = FileSystemType.all.iterator();
                            Object found;
                            while (true) {
                                if (!it4.hasNext()) {
                                    found = null;
                                    break;
                                }
                                Object obj7 = it4.next();
                                // The fileSystem value must equal an enum constant name exactly;
                                // an unknown name ends the task silently, with no dialog.
                                if (KotlinUtils.areEqual(((FileSystemType) obj7).name(), map.get("fileSystem"))) {
                                    found = obj7;
                                    break;
                                }
                            }
                            FileSystemType fileSystemType = (FileSystemType) found;
                            if (fileSystemType == null) {
                                return unit;
                            }
                            AtomicReference contextRef = MyApplication.contextRef;
                            // Free space in the app's files directory must be larger than the
                            // possibly raised size; equal space is also rejected.
                            if (ContextProvider.getAppContext().getFilesDir().getFreeSpace() <= measureContext.value) {
                                DialogHelper dialogHelper = DialogHelper.INSTANCE;
                                DialogHelper.showDialog(DialogHelper.getString(StringResources.error), DialogHelper.getString(StringResources.no_enough_space), DialogHelper.getString(StringResources.ok), null, null, null, 1016);
                                return unit;
                            }
                            DialogHelper dialogHelper = DialogHelper.INSTANCE;
                            // The pending task and the rw mode are set in DialogHelper's static
                            // fields before the picker is launched, and the picker is given a
                            // reference to DialogHelper.onPickDirActivityResult.
                            DialogHelper.pendingPickDirTask = new PartitionCreateTask(str7, (MainActivity) secondArg, measureContext, fileSystemType, (String) map.get("volumeLabel"), null);
                            DialogHelper.pickDirMode = "rw";
                            MyMainActivity activity = MyMainActivity.current;
                            MyMainActivity currentActivity = MyMainActivity.current;
                            // Without a current activity the task returns and leaves the pending
                            // task set.
                            if (currentActivity == null) {
                                return unit;
                            }
                            try {
                                currentActivity.launchDirectoryPicker(new FunctionRef(2, dialogHelper, DialogHelper.class, "onPickDirActivityResult",
                                        "onPickDirActivityResult(ILandroid/content/Intent;)V", 0, 1));
                                return unit;
                            } catch (Throwable e) {
                                SchedulerDispatcher dispatcher = DispatcherProvider.defaultDispatcher;
                                Launcher.launchDefault(KotlinUtils.createScope(ScopeContexts.uiContext), null, null, new PickDirFailureTask(0, null, null, 0), 3);
                                return unit;
                            }
                        }
                    } catch (Exception e9) {
                        // Any other exception shows an error dialog whose text is the
                        // can_not_create_partition string, a newline and the exception message.
                        e9.getMessage();
                        DialogHelper dialogHelper2 = DialogHelper.INSTANCE;
                        String title = DialogHelper.getString(StringResources.error);
                        String content = StringHelpers.concat(DialogHelper.getString(StringResources.can_not_create_partition), "\n", e9.getMessage());
                        DialogHelper.showDialog(title, content, DialogHelper.getString(StringResources.ok), null, null, null, 1016);
                    }
                    return unit;
                }
                // Reads from the stream's source, between its position and end, into the buffer,
                // at most the buffer's length; it returns the number of bytes read, or 0 when
                // nothing is left.
                default: {
                    byte[] bArr2 = (byte[]) secondArg;
                    CoroutineResultKt.throwOnFailure(obj);
                    ArchiveStream byteStreamLoader = (ArchiveStream) firstArg;
                    SeekableSource f = byteStreamLoader.source;
                    long totalSize = byteStreamLoader.position;
                    long offset = byteStreamLoader.end;

                    // A position at or past end means the range is used up.
                    if (totalSize >= offset) {
                        return 0;
                    }
                    f.seek(totalSize);
                    long remaining = offset - totalSize;
                    if (remaining <= 0) {
                        return 0;
                    }
                    // Caps the read at the bytes left: with position 100, end 150 and a 64-byte
                    // buffer, min is 50, so a 50-byte temporary array is read and then copied to
                    // the start of the caller's buffer.
                    int min = (int) Math.min(bArr2.length, remaining);
                    byte[] readBuffer = (min == bArr2.length) ? bArr2 : new byte[min];

                    f.getClass();
                    int bytesRead = f.stream.read(readBuffer);

                    int i5 = 0;
                    // Only a positive count moves position forward; a read that returns -1 or 0
                    // leaves it alone and yields 0.
                    if (bytesRead > 0) {
                        if (readBuffer != bArr2) {
                            System.arraycopy(readBuffer, 0, bArr2, 0, bytesRead);
                        }
                        byteStreamLoader.position += bytesRead;
                        i5 = bytesRead;
                    }

                    int result = i5;
                    return result;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable, checked or not, without wrapping, because the cast to T is erased
     * and Java requires no throws clause from callers; the RuntimeException return type lets
     * callers write throw although the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
