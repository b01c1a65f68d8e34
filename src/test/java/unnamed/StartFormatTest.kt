package unnamed

import android.content.DialogInterface
import android.os.Looper
import androidx.core.view.isVisible
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.rufus.MainActivity
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Start on the main screen on an image-file drive: with "Non bootable" the confirmation, then, with
 * a coin in the app's purse, the format with the cluster size chosen on the screen; a Windows ISO
 * picked is written with the options that its panel offers, another ISO in the file system chosen.
 */
@RunWith(RobolectricTestRunner::class)
class StartFormatTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun installNativeLibraries() {
        installAppNativeLibraries()
    }

    @After
    fun clear() {
        Ntfs.close()
        UsbPermissionHelper.connectionState.set(null)
        BootImageInfo.largeFileSize = 4294967296L
    }

    private fun dialogMessage() = DialogHelper.currentDialog.get()?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() ?: ""

    private fun press(button: Int) {
        DialogHelper.currentDialog.get()!!.getButton(button).performClick()
        turnUntil { true }
    }

    /**
     * Picks a spinner's entry. Robolectric tells the listener at once, and the spinner tells it
     * again after its next layout pass: the looper is turned so that this comes now, not later.
     */
    private fun select(spinner: android.widget.Spinner, position: Int) {
        spinner.setSelection(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Start refuses clicks for a second after the last one: clicks until one is taken. */
    private fun start(screen: SettingsScreen) = turnUntil { screen.btnStart.performClick() }

    /** An image file of size bytes as the connected drive. */
    private fun connect(size: Long = 256L shl 20): File = tmp.newFile().also {
        UsbPermissionHelper.connectionState.set(StorageInfoCollector().apply { device = ImageDevice(it, size); this.size = size })
        UsbPermissionHelper.connectedLiveData.value = true
    }

    /** Start with the coins that the write costs in the purse, confirmed: the write ends in success. */
    private fun startPaid(activity: MainActivity, screen: SettingsScreen, coins: Int) {
        val message = startWrite(screen, coins, 240)
        assertTrue(message, message.startsWith(activity.getString(R.string.operation_completed_successfully)))
        assertEquals(0, PurchaseSync.countLiveData.value)
    }

    /** The start sector of the drive's only partition. */
    private fun partitionStart(image: File) =
        Regex("start=\\s*(\\d+)").find(ImageFiles.run("sfdisk", "-d", image.path).lines().single { "start=" in it })!!.groupValues[1].toLong()

    /** The drive's only partition, NTFS (type 7), copied out to a file that ntfsfix accepts. */
    private fun ntfsVolume(image: File): File {
        val line = ImageFiles.run("sfdisk", "-d", image.path).lines().single { "start=" in it }
        assertTrue(line, line.contains("type=7"))
        val start = partitionStart(image)
        val size = Regex("size=\\s*(\\d+)").find(line)!!.groupValues[1].toLong()
        val volume = tmp.newFile()
        RandomAccessFile(image, "r").channel.use { src ->
            RandomAccessFile(volume, "rw").channel.use { dst -> src.transferTo(start * 512, size * 512, dst) }
        }
        ImageFiles.run("ntfsfix", "-n", volume.path)
        return volume
    }

    @Test
    fun startFormatsTheDriveOnceConfirmed() {
        val activity = startMain()
        val screen = mainScreen(activity)
        // "Non bootable" shows the scheme, the file system and the cluster size; then the drive
        // comes: Start is free. NTFS is picked, whose cluster sizes the screen works out for the
        // drive; 16 KB is chosen (32 KB is the default, mkntfs would take 4 KB).
        select(screen.spinnerBootSelection, 0)
        turnUntil { screen.spinnerPartitionTable.selectedItem == "MBR" }
        assertTrue(screen.spinnerPartitionTable.isVisible && screen.spinnerFileSystem.isVisible && screen.spinnerClusterSize.isVisible)
        assertFalse(screen.btnPick.isVisible)
        val image = connect()
        turnUntil { screen.btnStart.isEnabled }
        select(screen.spinnerFileSystem, 1)
        turnUntil { screen.clusterSizes.contains(16384) }
        select(screen.spinnerClusterSize, screen.clusterSizes.indexOf(16384))

        // Cancel at the confirmation leaves the drive untouched.
        start(screen)
        turnUntil { dialogMessage().startsWith(activity.getString(R.string.all_data_will_be_deleted)) }
        press(DialogInterface.BUTTON_NEGATIVE)
        val head = ByteArray(1 shl 20)
        RandomAccessFile(image, "r").use { it.readFully(head) }
        assertTrue(head.all { it == 0.toByte() })

        // The write costs a coin, which the purse holds.
        startPaid(activity, screen, 1)
        val volume = ntfsVolume(image)
        val info = ImageFiles.run("ntfsinfo", "-m", volume.path)
        assertTrue(info, Regex("Cluster Size:\\s+16384\\b").containsMatchIn(info))

        // With no image "Disk or ISO" can't start; MS-DOS and FreeDOS can
        select(screen.spinnerBootSelection, 1)
        assertFalse(screen.btnStart.isEnabled)
        for (dos in 2..3) {
            select(screen.spinnerBootSelection, dos)
            assertTrue(screen.btnStart.isEnabled && !screen.spinnerFileSystem.isVisible)
        }
    }

    @Test
    fun aWindowsIsoIsWrittenWithTheOptionsItsPanelOffers() {
        // Here files from 1 MiB on count as too large for FAT32, as a real install.wim of 4 GiB is
        BootImageInfo.largeFileSize = 1L shl 20
        val tree = tmp.newFolder()
        File(tree, "Windows/file.bin").apply { parentFile.mkdirs(); writeBytes(Random(1).nextBytes(1_500_000)) }
        val wim = File(tmp.root, "install.wim")
        ImageFiles.run("wimcapture", tree.path, wim.path, "Windows", "--compress=none")
        ImageFiles.run("wiminfo", wim.path, "1", "--image-property", "WINDOWS/VERSION/MAJOR=10", "--image-property", "WINDOWS/VERSION/MINOR=0",
            "--image-property", "WINDOWS/VERSION/BUILD=22631")
        // UEFI only (bootmgr.efi, no bootmgr)
        val iso = ImageFiles.iso(tmp.newFolder(), mapOf("sources/install.wim" to wim.readBytes(),
            "bootmgr.efi" to Random(2).nextBytes(4096), "efi/boot/bootx64.efi" to Random(3).nextBytes(4096)))
        val activity = startMain()
        val screen = mainScreen(activity)
        // Room for the files and the 250 MiB that speed mode and split reserve
        val image = connect(1L shl 30)
        pick(activity, screen, iso)
        // GPT forced, the file system, split and the Windows card offered
        turnUntil { screen.cardWindowsCustomization.isVisible && atRest() }
        assertTrue(screen.spinnerPartitionTable.isVisible && !screen.spinnerPartitionTable.isEnabled)
        assertEquals(1, screen.spinnerPartitionTable.selectedItemPosition)
        assertTrue(screen.spinnerFileSystem.isVisible && screen.chkSplit.isVisible && screen.chkLocalAccount.isVisible)
        // Split frees the file system, so FAT32 can hold the image
        assertFalse(screen.spinnerFileSystem.isEnabled)
        screen.chkSplit.performClick()
        turnUntil { screen.spinnerFileSystem.isEnabled }
        select(screen.spinnerFileSystem, 0)
        screen.chkLocalAccount.performClick()
        screen.etLocalUsername.setText("alice")
        // Copying an ISO's files costs two coins
        startPaid(activity, screen, 2)

        val dump = ImageFiles.run("sfdisk", "-d", image.path)
        assertTrue(dump, dump.contains("label: gpt"))
        val part = image.path + "@@" + partitionStart(image) * 512
        val sources = ImageFiles.run("mdir", "-b", "-i", part, "::/sources")
        assertTrue(sources, sources.contains("install.swm") && !sources.contains("install.wim"))
        assertTrue(ImageFiles.run("mtype", "-i", part, "::/autounattend.xml").contains("<Name>alice</Name>"))
    }

    @Test
    fun aPickedIsoIsCopiedInTheFileSystemChosen() {
        val files = mapOf("boot/grub/grub.cfg" to "menuentry live {}\n".toByteArray(), "live/data.bin" to Random(6).nextBytes(1_000_000))
        val iso = ImageFiles.iso(tmp.newFolder(), files)
        val activity = startMain()
        val screen = mainScreen(activity)
        val image = connect()
        pick(activity, screen, iso)
        turnUntil { screen.spinnerFileSystem.isVisible && screen.spinnerFileSystem.isEnabled && atRest() }
        // "Disk or ISO" offers FAT32, EXFAT and NTFS
        select(screen.spinnerFileSystem, 2)
        assertEquals("NTFS", screen.spinnerFileSystem.selectedItem)
        startPaid(activity, screen, 2)

        val volume = ntfsVolume(image)
        for ((path, data) in files) assertArrayEquals(path, data, ProcessBuilder("ntfscat", volume.path, path).start().inputStream.readBytes())
    }

    @Test
    fun msDosAndFreeDosGiveAFatDriveWithTheirConfigSysAndAutoexecBat() {
        val locale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        try {
            val activity = startMain()
            val screen = mainScreen(activity)
            // MS-DOS keeps codepage 850, FreeDOS takes 858 with its EGA.CPX fonts
            for ((selection, codepage) in listOf(2 to "850,", 3 to "858,")) {
                select(screen.spinnerBootSelection, selection)
                val image = connect()
                turnUntil { screen.btnStart.isEnabled }
                val message = startWrite(screen, 1)
                assertTrue(message, message.startsWith(activity.getString(R.string.operation_completed_successfully)))
                val part = ImageFiles.fatVolume(image, bootable = true)
                val config = ImageFiles.run("mtype", "-i", part, "::/CONFIG.SYS")
                assertTrue(config, config.contains("COUNTRY=049,$codepage\\LOCALE\\COUNTRY.SYS"))
                val autoexec = ImageFiles.run("mtype", "-i", part, "::/AUTOEXEC.BAT")
                assertTrue(autoexec, autoexec.contains("KEYB GR,$codepage") && autoexec.contains(if (selection == 3) "EGA.CPX" else "EGA.CPI"))
            }
        } finally {
            java.util.Locale.setDefault(locale)
        }
    }
}
