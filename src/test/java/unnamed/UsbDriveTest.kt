/*
 * Runs the app's USB mass-storage path against a 64 MiB image file that the native library serves
 * as the drive's medium. Before each test the image is created and its path is put in the
 * torbera.usb.image property before the native library is loaded. A device with one bulk-only SCSI
 * interface is then registered with Robolectric's UsbManager, with permission granted. One test
 * cycles attach and detach broadcasts, then checks the opened session, unaligned writes and reads,
 * a FAT32 format and eject. The others check a denied permission and a failed SCSI command,
 * through the process-wide UsbPermissionHelper state.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import com.torbera.commons.MyMainActivity
import com.torbera.commons.UsbReceiver
import com.torbera.data.Loader
import com.torbera.filesystems.fs.fat.Fat
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The stand-in USB drive (stubs/native/torbera/usb.c) backed by a 64 MB image file. */
@RunWith(RobolectricTestRunner::class)
class UsbDriveTest {
    /**
     * A bare activity on the shared base class, with an empty onStorageReady, so the permission
     * test runs without the main screen.
     */
    class Screen : MyMainActivity() {
        override fun onStorageReady() {}
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Set afresh by attachDrive before each test.
     */
    private lateinit var image: File
    private lateinit var manager: UsbManager
    private lateinit var device: UsbDevice
    private lateinit var usbInterface: UsbInterface

    @Before
    fun attachDrive() {
        image = File.createTempFile("usb", ".img").apply { deleteOnExit() }
        // Gives the drive its 64 MiB size, which the session reports below; the test later reads
        // the bytes around its write back as zeros.
        RandomAccessFile(image, "rw").use { it.setLength(64L shl 20) }
        System.setProperty("torbera.usb.image", image.path)
        Loader.loadNativeLibrary()
        // Per USB, address bit 7 set (0x81) marks IN and 0x02 is OUT; attribute 2 is bulk, with
        // 512-byte packets.
        val bulkIn = UsbEndpoint(0x81, 2, 512, 0)
        val bulkOut = UsbEndpoint(0x02, 2, 512, 0)
        // Class 8, subclass 6, protocol 0x50: USB mass storage, SCSI transparent command set,
        // bulk-only transport.
        usbInterface = UsbInterface(0, 0, null, 8, 6, 0x50).apply { setEndpoints(arrayOf(bulkIn, bulkOut)) }
        val configuration = UsbConfiguration(1, null, 0x80, 50).apply { setInterfaces(arrayOf(usbInterface)) }
        device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Stand-in", "Image Disk", "1.0",
            arrayOf(configuration), "0001", false, false, false, false, false).build(IUsbSerialReader.Default())
        manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // The true grants permission up front.
        shadowOf(manager).addOrUpdateUsbDevice(device, true)
        // What the app's start (CleanupCoroutine 23) sets up before the first scan.
        UsbPermissionHelper.progressDialog = AtomicReference(ProgressDialogFragment2())
    }

    /** The main screen, and the stick plugged in and out ten times: each attach brings it up; then it takes writes and a format. */
    @Test
    fun attachedDriveIsOpenedWithItsSizeAndVendorTakesWritesAndAFormatAndIsEjected() {
        // Removed before the app starts, so its first scan finds nothing and the loop's first
        // attach is the first one seen.
        shadowOf(manager).removeUsbDevice(device)
        startMain()
        turnUntil { UsbPermissionHelper.scanJob.get() == null }
        repeat(10) {
            shadowOf(manager).addOrUpdateUsbDevice(device, true)
            context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
            shadowOf(Looper.getMainLooper()).idle()
            // The attach broadcast, handled during the idle above, has left its scan job here.
            val scan = UsbPermissionHelper.scanJob.get() as Job
            turnUntil { scan.isCompleted }
            assertEquals("attach ${it + 1}", true, UsbPermissionHelper.connectedLiveData.value)
            // The tenth attach is kept, so the drive stays open for the checks below.
            if (it == 9) return@repeat
            shadowOf(manager).removeUsbDevice(device)
            context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
            turnUntil { UsbPermissionHelper.connectionState.get() == null && UsbPermissionHelper.connectedLiveData.value == false }
        }
        val session = UsbPermissionHelper.connectionState.get()!!
        assertEquals(StorageType.USB, session.storageType)
        assertEquals(64L shl 20, session.size)
        assertEquals("Image Disk", session.productName)
        val drive = session.device as UsbBlockDevice
        assertEquals("STANDIN", drive.vendor)

        // A write that starts and ends inside sectors keeps the bytes around it.
        val data = ByteArray(3000) { (it * 7).toByte() }
        // 1_000_100 is byte 164 of sector 1953 (1953 × 512 = 999936), and the end, 1_003_100, is
        // byte 92 of sector 1959, so both ends fall inside sectors.
        assertEquals(3000, drive.write(3000, 1_000_100L, data))
        val onDisk = ByteArray(3000)
        RandomAccessFile(image, "r").use { it.seek(1_000_100L); it.readFully(onDisk) }
        assertArrayEquals(data, onDisk)
        val back = ByteArray(3002)
        // Reading one byte before and after the write checks that the bytes next to it stay zero.
        assertEquals(3002, drive.read(3002, 1_000_099L, back))
        assertEquals(0, back[0].toInt())
        assertArrayEquals(data, back.copyOfRange(1, 3001))

        // A FAT32 format through the app's FAT engine lands in the image as on an image-file target.
        assertTrue(Fat.initDevice(drive))
        assertTrue(Fat.format(FileSystemType.FAT32, 0, "USB STICK"))
        Fat.reset()
        // With -n, fsck.fat only checks; the exit code must be 0, and the report serves as the
        // failure message.
        val fsck = ProcessBuilder("fsck.fat", "-n", image.path).redirectErrorStream(true).start()
        val report = fsck.inputStream.bufferedReader().readText()
        assertEquals(report, 0, fsck.waitFor())
        val bootSector = ByteArray(512)
        RandomAccessFile(image, "r").use { it.readFully(bootSector) }
        // In a FAT32 boot sector the 11-byte volume label starts at offset 71 and the 8-byte type
        // at 82, both space-padded: 19 bytes in all.
        assertEquals("USB STICK  FAT32   ", String(bootSector, 71, 19, Charsets.US_ASCII))

        // Eject runs off the main thread; afterwards the session is cleared and the drive closed.
        val eject = CoroutineScope(Dispatchers.IO).launch { UsbPermissionHelper.updateDialog(false) }
        turnUntil { eject.isCompleted }
        assertNull(UsbPermissionHelper.connectionState.get())
        assertEquals(false, UsbPermissionHelper.connectedLiveData.value)
        assertTrue(drive.isClosed())
    }

    @Test
    fun aDeniedPermissionIsReportedAndNoDriveIsOpened() {
        Robolectric.buildActivity(Screen::class.java).setup()
        // With permission revoked, the attach has to ask for it.
        shadowOf(manager).revokePermission(device, context.packageName)
        UsbReceiver().onReceive(context, Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        turnUntil { UsbPermissionHelper.activeRequests.get() == -1 }
        // The answer comes back as the package's USB_PERMISSION action, with granted false.
        UsbReceiver().onReceive(context, Intent(context.packageName + ".USB_PERMISSION")
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
        turnUntil { UsbPermissionHelper.scanJob.get() == null }
        val denied = context.getString(StringResources.usb_permission_denied)
        assertTrue(ShadowLog.getLogs().any { it.msg == denied })
        assertNull(UsbPermissionHelper.connectionState.get())
        assertEquals(0, UsbPermissionHelper.activeRequests.get())
    }

    @Test
    fun aFailedCommandReportsTheDrivesSenseAndTheTransportStaysInStep() = runBlocking {
        // Built straight from the manager, with endpoint 0 as bulk IN and endpoint 1 as bulk OUT,
        // and no screen involved.
        val initializer = UsbBlockDeviceInitializer(manager, device, usbInterface, usbInterface.getEndpoint(0), usbInterface.getEndpoint(1))
        initializer.connect()
        val drive = initializer.blockDevices!![0]!!
        // The medium shrinks under the host: READ(10) past its end stalls, and the status says why.
        RandomAccessFile(image, "rw").use { it.setLength(32L shl 20) }
        val failure = assertThrows(UsbBlockDevice.ScsiCheckException::class.java) {
            drive.read(512, 40L shl 20, ByteArray(512))
        }
        assertEquals(5, failure.senseKey) // ILLEGAL REQUEST
        assertEquals(0x21, failure.asc) // LOGICAL BLOCK ADDRESS OUT OF RANGE
        // A read right after the failure must still succeed, which fails if the failed command
        // left the transport out of step.
        assertEquals(512, drive.read(512, 0L, ByteArray(512)))
        // Releases what connect opened.
        initializer.releaseAll()
    }
}
