package unnamed

import com.torbera.commons.MyApplication
import com.torbera.filesystems.windows.SplitProgressCallback
import com.torbera.filesystems.windows.WimLib
import com.torbera.filesystems.windows.WimLibIO
import com.torbera.filesystems.windows.WindowsRegion
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Writes a file-system image (ISO, UDF) by copying its files: the drive gets one partition in
 * partitionScheme, formatted in fileSystem (the one chosen on the screen; without one FAT32, NTFS
 * when a file over 4 GiB stays whole), with the boot code
 * the image calls for, then every item of isoImage is created and extracted into the volume.
 * splitWim (the "split" box, honoured on FAT32 only) stores /sources/install.wim as .swm parts;
 * the Windows customisation flags of imageInfo go into an answer file and DOS boot selections get
 * their CONFIG.SYS and AUTOEXEC.BAT. requiredSize is the space checked before anything is written
 * (the sum of the files when null).
 */
class IsoFileCopyTask(
    private val requiredSize: Long?,
    private val callback: ProgressListener,
    private val partitionScheme: PartitionStyle,
    private val imageInfo: BootImageInfo,
    private val isoImage: ArchiveHandle,
    private val splitWim: Boolean,
    private val quickFormat: Boolean,
    continuation: Any?,
    private val fileSystem: FileSystemType? = null
) : suspend (CoroutineScope) -> OperationResult {

    override suspend fun invoke(scope: CoroutineScope): OperationResult {
        val device = UsbPermissionHelper.getStateController()
            ?: return OperationResult(ResultStatus.FAILED, message = DialogHelper.getString(StringResources.device_removed))
        val entries = isoImage.entries().filter { !it.skipped }
        val splitCandidate = if (splitWim) isoImage.find(WIM_PATH) else null
        val type = fileSystem ?: if (entries.any { it.size >= FAT32_LIMIT && it !== splitCandidate }) FileSystemType.NTFS else FileSystemType.FAT32
        // The split is honoured on FAT32 only.
        val wim = splitCandidate?.takeIf { type == FileSystemType.FAT32 }
        val total = entries.sumOf { it.size }
        val needed = requiredSize ?: (total + if (wim != null) SPLIT_RESERVE else 0L)
        // Keep 4 MiB of the drive free, as the cached copy does.
        if (needed >= device.getSize() - 4194304L) {
            return OperationResult(ResultStatus.FAILED,
                message = DialogHelper.getString(StringResources.no_enough_space) + " ( " + DialogHelper.getString(StringResources.usb_otg) + " )")
        }
        callback(mapOf("title" to DialogHelper.getString(StringResources.please_wait),
            "fileName" to DialogHelper.getString(StringResources.formatting), "cancelable" to false))
        // NTFS on GPT gets the UEFI:NTFS layout, a small FAT partition after it, when its asset is
        // in the app (see the README); UefiNtfsInstallTask lays it out on GPT only.
        val gpt = partitionScheme == PartitionStyle.PARTITION_STYLE_GPT
        val uefiNtfs = type == FileSystemType.NTFS && gpt && runCatching { MyApplication.current.assets.open("uefi/uefi-ntfs").close() }.isSuccess
        val formatted = type.format(MyApplication.current, device, 0, driveLabel(type), true, gpt, imageInfo, uefiNtfs)
        if (formatted?.status != ResultStatus.SUCCESS) return formatted ?: OperationResult(ResultStatus.FAILED)

        val volumeRef = Ref.ObjectRef<ActiveTaskRegistry?>()
        FileSystemOpener(true, Ref.ObjectRef<BlockDevice2?>().apply { element = device }, Ref.ObjectRef(), volumeRef, Ref.ObjectRef(), 0).open()
            ?: return OperationResult(ResultStatus.FAILED, message = "Can not open the volume")
        val volume = volumeRef.element!!
        try {
            CopyProgressState.completedBytes = 0L
            CopyProgressState.reportedBytes = 0L
            @Suppress("UNCHECKED_CAST")
            val progress = callback as (Map<String, String>) -> Unit
            // Folders first, so each file finds its parent.
            for (entry in entries.sortedWith(compareBy({ !it.isDirectory }, { it.path }))) {
                if (entry === wim) continue
                FileCreateCoroutine(entry, progress, false, total, 1f, volumeRef).run()
                    ?: return OperationResult(ResultStatus.FAILED)
            }
            // Windows 7 boots from EFI only with bootmgfw.efi from install.wim as /efi/boot/bootx64.efi.
            if (wim == null) for (retry in 0 until 3) if (prepareWinEfiBoot(imageInfo, volume)) break
            if (wim != null) splitInstallWim(wim, volume)
            if (imageInfo.isDefault || imageInfo.loaded) writeDosFiles(volume)
            else writeAnswerFile(volume, imageInfo)
        } finally {
            volume.unmount()
        }
        return OperationResult(ResultStatus.SUCCESS)
    }

    /**
     * The image's own label, else its name without the extension, as the file system takes it:
     * NTFS 32 characters, FAT 11 in upper case with _ for each of *?.,;:/\|+=<>[]"
     */
    private fun driveLabel(type: FileSystemType): String {
        val label = imageInfo.label.ifEmpty { imageInfo.name.substringBeforeLast('.') }
        if (type == FileSystemType.NTFS) return label.take(32)
        return label.uppercase(Locale.ROOT).replace(Regex("[*?.,;:/\\\\|+=<>\\[\\]\"]"), "_").take(11)
    }

    /** Stages install.wim in the cache and splits it onto the volume as install.swm, install2.swm, … */
    private fun splitInstallWim(wim: ExtractTask, volume: ActiveTaskRegistry) {
        val staged = File(MyApplication.current.cacheDir, "install.wim")
        try {
            FileOutputStream(staged).use { out ->
                wim.archive?.simpleInterface?.getArchiveItem(wim.index)?.extractSlow { out.write(it); it.size }
            }
            val title = DialogHelper.getString(StringResources.please_wait)
            WimLibIO.fsClient = volume
            WimLibIO.fsEnabled = true
            WimLib.globalInit(0)
            WimLib.openWim(staged.path, 0).use {
                WimLib.split(it, "fs:" + WIM_PATH.replace(".wim", ".swm"), splitSize, object : SplitProgressCallback {
                    override fun onProgress(msg: Int, completedBytes: Long, totalBytes: Long): Boolean {
                        callback(mapOf("title" to title, "fileName" to "install.swm", "currentProgress" to
                            String.format(Locale.US, "%.2f", completedBytes * 100f / maxOf(totalBytes, 1L))))
                        return !DiskBootSetup.isRunning
                    }
                })
            }
        } finally {
            WimLib.globalCleanup()
            WimLibIO.fsEnabled = false
            staged.delete()
        }
    }

    /** The boot selections MS-DOS (isDefault) and FreeDOS (loaded): the locale's CONFIG.SYS and AUTOEXEC.BAT. */
    private suspend fun writeDosFiles(volume: ActiveTaskRegistry) {
        if (!initializeDosLocale(imageInfo.loaded, volume, "\\LOCALE", "KEYBOARD.SYS")) {
            throw Exception("Failed to write the DOS locale files")
        }
    }

    /**
     * The Windows customisation choices as an answer file at the drive's root, which setup reads
     * from removable drives: registry commands in windowsPE and specialize, and oobeSystem settings.
     */
    private suspend fun writeAnswerFile(volume: ActiveTaskRegistry, info: BootImageInfo) {
        val pe = ArrayList<String>()
        val specialize = ArrayList<String>()
        val oobe = StringBuilder()
        if (info.isLegacy) {
            for (check in listOf("BypassTPMCheck", "BypassSecureBootCheck", "BypassRAMCheck")) {
                pe += "reg add HKLM\\SYSTEM\\Setup\\LabConfig /v $check /t REG_DWORD /d 1 /f"
            }
        }
        if (info.isLocked) specialize += "reg add HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\OOBE /v BypassNRO /t REG_DWORD /d 1 /f"
        if (info.hasBios) specialize += "reg add HKLM\\SYSTEM\\CurrentControlSet\\Control\\BitLocker /v PreventDeviceEncryption /t REG_DWORD /d 1 /f"
        if (info.hasNetwork) pe += "reg add HKLM\\SOFTWARE\\Policies\\Microsoft\\Windows\\Setup /v SkuPolicyRequired /t REG_DWORD /d 0 /f"
        if (info.hasIso) pe += "reg add HKLM\\SYSTEM\\Setup\\LabConfig /v BootManager2023 /t REG_DWORD /d 1 /f"
        if (info.hasUsb) specialize += "reg add HKLM\\SOFTWARE\\Policies\\Microsoft\\Windows\\CloudContent /v DisableWindowsConsumerFeatures /t REG_DWORD /d 1 /f"
        if (info.isEncrypted) {
            val region = WindowsRegion.deviceRegion()
            oobe.append("<component name=\"Microsoft-Windows-International-Core\" processorArchitecture=\"$ARCH\" publicKeyToken=\"31bf3856ad364e35\" language=\"neutral\" versionScope=\"nonSxS\">")
                .append("<InputLocale>$region</InputLocale><SystemLocale>$region</SystemLocale><UILanguage>$region</UILanguage><UserLocale>$region</UserLocale></component>")
        }
        if (info.hasEfi || (info.isHeadless && info.path.isNotEmpty())) {
            oobe.append("<component name=\"Microsoft-Windows-Shell-Setup\" processorArchitecture=\"$ARCH\" publicKeyToken=\"31bf3856ad364e35\" language=\"neutral\" versionScope=\"nonSxS\">")
            if (info.hasEfi) oobe.append("<OOBE><HideEULAPage>true</HideEULAPage><ProtectYourPC>3</ProtectYourPC><HideOnlineAccountScreens>true</HideOnlineAccountScreens></OOBE>")
            if (info.isHeadless && info.path.isNotEmpty()) {
                val user = info.path.replace("&", "&amp;").replace("<", "&lt;")
                oobe.append("<UserAccounts><LocalAccounts><LocalAccount wcm:action=\"add\"><Name>$user</Name><Group>Administrators</Group>")
                    .append("<Password><Value></Value><PlainText>true</PlainText></Password></LocalAccount></LocalAccounts></UserAccounts>")
            }
            oobe.append("</component>")
        }
        if (pe.isEmpty() && specialize.isEmpty() && oobe.isEmpty()) return
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<unattend xmlns=\"urn:schemas-microsoft-com:unattend\" xmlns:wcm=\"http://schemas.microsoft.com/WMIConfig/2002/State\">\n")
        for ((pass, commands) in listOf("windowsPE" to pe, "specialize" to specialize)) {
            if (commands.isEmpty()) continue
            val component = if (pass == "windowsPE") "Microsoft-Windows-Setup" else "Microsoft-Windows-Deployment"
            xml.append("<settings pass=\"$pass\"><component name=\"$component\" processorArchitecture=\"$ARCH\" publicKeyToken=\"31bf3856ad364e35\" language=\"neutral\" versionScope=\"nonSxS\"><RunSynchronous>\n")
            commands.forEachIndexed { i, command ->
                xml.append("<RunSynchronousCommand wcm:action=\"add\"><Order>${i + 1}</Order><Path>$command</Path></RunSynchronousCommand>\n")
            }
            xml.append("</RunSynchronous></component></settings>\n")
        }
        if (oobe.isNotEmpty()) xml.append("<settings pass=\"oobeSystem\">").append(oobe).append("</settings>\n")
        xml.append("</unattend>\n")
        if (!writeFile(volume, "/autounattend.xml", xml.toString().toByteArray())) {
            throw Exception("Failed to write the answer file")
        }
    }

    companion object {
        const val WIM_PATH = "/sources/install.wim"
        /** What splitting install.wim needs on top of the files. */
        const val SPLIT_RESERVE = 157286400L
        const val FAT32_LIMIT = 4294967296L
        private const val ARCH = "amd64"
        /** The size of each .swm part, under FAT32's file limit. */
        @JvmField var splitSize = 4000L shl 20

        /** A new file on the volume with these bytes. */
        @JvmStatic
        suspend fun writeFile(volume: ActiveTaskRegistry, path: String, data: ByteArray): Boolean {
            if (volume.exists(path)) volume.delete(path)
            if (volume.createFile(path, data.size.toLong()).status != ResultStatus.SUCCESS) return false
            val file = volume.openFile(path).value as FileHandle? ?: return false
            try {
                return file.pwrite(0, data) == data.size
            } finally {
                file.close()
            }
        }
    }
}
