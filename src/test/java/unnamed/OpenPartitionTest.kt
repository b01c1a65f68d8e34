/*
 * Formats 256 MiB image files as FAT32, NTFS and ext4 through the app's own jobs, then opens the
 * first partition of each with FileSystemOpener and edits files in it. browse makes the volume's
 * calls in a fixed order: create, write, list, rename, delete, read back, the WimLibIO hooks and
 * unmount. It then copies the partition's bytes to a file of their own. The test hands that file
 * to mdir, ntfsls or debugfs, so an outside tool checks what the app wrote. Native libraries are
 * installed before each test, and the Ntfs session is closed after it.
 */
package unnamed

import com.torbera.commons.MyApplication
import com.torbera.filesystems.windows.WimLibIO
import com.torbera.filesystems.fs.ntfs.Ntfs
import java.io.File
import java.io.RandomAccessFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OpenPartitionTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun installNativeLibraries() {
        // This points the app's native library folder at java.library.path and loads it, before
        // any test code runs.
        installAppNativeLibraries()
    }

    @After
    fun endSession() = Ntfs.close()

    /** The first partition's bytes as a file of their own, for the file system's tools. */
    private fun firstPartition(image: File, device: BlockDevice2): String = runBlocking {
        // The entry's firstBlock and blockCount are taken as 512-byte sectors, as the
        // multiplications below use them.
        val entry = DiskBootSetup.loadEntries(device)!![0]
        val out = tmp.newFile()
        // transferTo copies count bytes starting at the given position. For example, an entry at
        // block 2048 with 1000 blocks copies bytes 1048576 through 1560575.
        RandomAccessFile(image, "r").channel.use { src ->
            RandomAccessFile(out, "rw").channel.use { dst -> src.transferTo(entry.firstBlock * 512, entry.blockCount * 512, dst) }
        }
        // The path is the result of runBlocking, and so the result of browse, which the test
        // passes to the outside tools.
        out.path
    }

    /**
     * FileSystemOpener takes its arguments in Kotlin Ref holders. Only the device holder is filled
     * here, and the opened volume comes back in fileSystem.
     */
    private fun opener(device: BlockDevice2, fileSystem: Ref.ObjectRef<ActiveTaskRegistry?>) =
        FileSystemOpener(true, Ref.ObjectRef<BlockDevice2?>().apply { element = device }, Ref.ObjectRef(), fileSystem, Ref.ObjectRef(), 0)

    /**
     * A null file name becomes an empty string, so sorting and comparing still work.
     */
    private fun names(result: OperationResult) = (result.value as List<*>).map { (it as FileHandle).fileName ?: "" }.sorted()

    /** Opens the first partition, then lists, creates, writes, renames and deletes in it. */
    private fun browse(image: File, device: BlockDevice2, type: Class<*>) = runBlocking {
        val fileSystem = Ref.ObjectRef<ActiveTaskRegistry?>()
        // open returns Unit on success. After that, the volume it opened is in fileSystem.element
        // and registered in ActiveTaskRegistry.tasks.
        assertEquals(Unit, opener(device, fileSystem).open())
        val volume = fileSystem.element!!
        assertTrue(volume.javaClass.name, type.isInstance(volume))
        assertTrue(volume in ActiveTaskRegistry.tasks)

        val text = "kept through the volume".toByteArray()
        assertEquals(OperationStatus.SUCCESS, volume.createDirectory("/docs").status)
        assertEquals(OperationStatus.SUCCESS, volume.createFile("/docs/a.txt", text.size.toLong()).status)
        val file = volume.openFile("/docs/a.txt").value as FileHandle
        // pwrite returns the number of bytes written, so the whole text must go in with one call.
        assertEquals(text.size, file.pwrite(0, text))
        file.close()
        assertEquals(OperationStatus.SUCCESS, volume.createFile("/gone.bin", 0).status)
        // containsAll is used rather than equality, so other entries in the root are allowed.
        assertTrue(names(volume.listFiles("/")).containsAll(listOf("docs", "gone.bin")))

        assertEquals(OperationStatus.SUCCESS, volume.rename("/docs/a.txt", "/docs/b.txt").status)
        assertEquals(OperationStatus.SUCCESS, volume.delete("/gone.bin").status)
        assertEquals(listOf("b.txt"), names(volume.listFiles("/docs")))
        assertEquals(text.size.toLong(), (volume.fileInfo("/docs/b.txt").value as FileHandle).fileSize)
        val back = ByteArray(text.size)
        (volume.openFile("/docs/b.txt").value as FileHandle).apply { assertEquals(text.size, pread(0, back)) }.close()
        assertEquals(String(text), String(back))
        // The WIM library's "fs:" paths reach the same volume.
        WimLibIO.fsClient = volume
        WimLibIO.fsEnabled = true
        val stat = LongArray(3)
        // hookLStat fills stat, and its first slot carries the file size.
        assertEquals(0, WimLibIO.hookLStat("fs:/docs/b.txt", stat))
        assertEquals(text.size.toLong(), stat[0])
        // The path has no leading slash and a doubled slash, and it must still open /docs/b.txt.
        val fd = WimLibIO.hookOpen("fs:docs//b.txt", 0, 0)
        assertEquals(text.size, WimLibIO.hookPRead(fd, back, back.size, 0))
        // The whence values follow lseek: 0 sets the position to 2, then 1 adds 3 to it, which
        // gives 5.
        assertEquals(2L, WimLibIO.hookSeek(fd, 2, 0))
        assertEquals(5L, WimLibIO.hookSeek(fd, 3, 1))
        assertEquals(0, WimLibIO.hookClose(fd))
        WimLibIO.fsEnabled = false
        assertEquals(OperationStatus.FAILED, volume.fileInfo("/docs/a.txt").status)
        assertEquals(OperationStatus.FAILED, volume.delete("/gone.bin").status)
        // After unmount the volume is gone from the registry, and a later call reports "not
        // mounted" instead of acting.
        assertEquals(OperationStatus.SUCCESS, volume.unmount().status)
        assertTrue(volume !in ActiveTaskRegistry.tasks)
        assertEquals("not mounted", volume.listFiles("/").message)
        // The partition is copied after the unmount, so the tools read what the volume has written
        // out.
        firstPartition(image, device)
    }

    @Test
    fun opensTheAppsFat32NtfsAndExt4PartitionsAndEditsTheirFiles() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as MyApplication

        var image = tmp.newFile()
        var device = openImage(image, 256L shl 20)
        assertEquals(ResultStatus.SUCCESS, FileSystemType.FAT32.format(app, device, 0, "BACKUP", true, false, BootImageInfo(), false)?.status)
        var volume = browse(image, device, LocalFileRepository::class.java)
        // volume here is the copied partition's path, so mdir reads it as a plain FAT image.
        val dir = ImageFiles.run("mdir", "-i", volume, "::/docs")
        // mdir may show the padded 8.3 name or the long name, so either form passes.
        assertTrue(dir, dir.contains("B        TXT") || dir.contains("b.txt"))
        assertTrue(!ImageFiles.run("mdir", "-i", volume, "::/").contains("GONE"))

        image = tmp.newFile()
        device = openImage(image, 256L shl 20)
        assertEquals(ResultStatus.SUCCESS, UefiNtfsInstallTask(false, true, true, app, device, "Windows", BootImageInfo(), 4096)().status)
        volume = browse(image, device, FileSystemAccess::class.java)
        // The trimmed listing of /docs must hold only "." and b.txt.
        assertEquals(listOf(".", "b.txt"), ImageFiles.run("ntfsls", "-p", "/docs", volume).trim().lines())
        assertTrue(!ImageFiles.run("ntfsls", volume).contains("gone.bin"))

        image = tmp.newFile()
        device = openImage(image, 256L shl 20)
        assertEquals(ResultStatus.SUCCESS, ExtFormatJob(true, true, device, "linux", 4096, null, 2).run().status)
        volume = browse(image, device, FileSystemAccess::class.java)
        // debugfs -R runs a single command on the copied ext4 partition.
        val listing = ImageFiles.run("debugfs", "-R", "ls /docs", volume)
        assertTrue(listing, listing.contains("b.txt") && !listing.contains("a.txt"))
        assertTrue(!ImageFiles.run("debugfs", "-R", "ls /", volume).contains("gone.bin"))
    }
}
