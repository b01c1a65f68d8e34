package unnamed

import android.content.DialogInterface
import android.os.Looper
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.rufus.MainActivity
import java.io.RandomAccessFile
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Start on the main screen with "Non bootable" on an image-file drive: the confirmation, then,
 * with a coin in the app's purse, the format with the cluster size chosen on the screen.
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
    }

    /** Turns the main looper until the condition holds (at most 240 s). */
    private fun turnUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 240000
        while (!condition()) {
            assertTrue("timed out; dialog: ${dialogMessage()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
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

    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out
    }

    @Test
    fun startFormatsTheDriveOnceConfirmed() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        turnUntil { !activity.initialRun }
        turnUntil { activity.supportFragmentManager.fragments.any { it is SettingsScreen && it.view != null } }
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SettingsScreen>().first()
        // "Non bootable", then the drive comes: Start is free. NTFS is picked, whose cluster
        // sizes the screen works out for the drive; 16 KB is chosen
        // (32 KB is the default, mkntfs would take 4 KB).
        select(screen.spinnerBootSelection, 0)
        turnUntil { screen.spinnerPartitionTable.selectedItem == "MBR" }
        val image = tmp.newFile()
        val drive = ImageDevice(image, 256L shl 20)
        UsbPermissionHelper.connectionState.set(StorageInfoCollector().apply { device = drive; size = 256L shl 20 })
        UsbPermissionHelper.connectedLiveData.value = true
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
        val message = startWrite(screen, 1, 240)
        assertTrue(message, message.startsWith(activity.getString(R.string.operation_completed_successfully)))
        assertEquals(0, PurchaseSync.countLiveData.value)
        val line = run("sfdisk", "-d", image.path).lines().single { "start=" in it }
        assertTrue(line, line.contains("type=7"))
        val start = Regex("start=\\s*(\\d+)").find(line)!!.groupValues[1].toLong()
        val size = Regex("size=\\s*(\\d+)").find(line)!!.groupValues[1].toLong()
        val volume = tmp.newFile()
        RandomAccessFile(image, "r").channel.use { src ->
            RandomAccessFile(volume, "rw").channel.use { dst -> src.transferTo(start * 512, size * 512, dst) }
        }
        run("ntfsfix", "-n", volume.path)
        val info = run("ntfsinfo", "-m", volume.path)
        assertTrue(info, Regex("Cluster Size:\\s+16384\\b").containsMatchIn(info))
    }

    @Test
    fun msDosAndFreeDosGiveAFatDriveWithTheirConfigSysAndAutoexecBat() {
        val locale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        try {
            val activity = startMain()
            val screen = settingsScreen(activity)
            // MS-DOS keeps codepage 850, FreeDOS takes 858 with its EGA.CPX fonts
            for ((selection, codepage) in listOf(2 to "850,", 3 to "858,")) {
                select(screen.spinnerBootSelection, selection)
                val image = tmp.newFile()
                connectImage(image, 256L shl 20)
                UsbPermissionHelper.connectedLiveData.value = true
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
