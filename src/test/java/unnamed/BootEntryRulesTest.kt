/*
 * Feeds paths and sizes one at a time through CoroutineTask2 kind 2 into a single BootImageInfo
 * and checks what it records: large-file flags, loader types found only in their folders, and menu
 * modules kept only within a size limit. classify casts the task to a suspending block and runs
 * each one to completion with runBlocking, so later files see what earlier ones added.
 */
package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** How kind 2 of CoroutineTask2 classifies an image's files. */
class BootEntryRulesTest {
    private fun classify(vararg files: Pair<String, Long>): BootImageInfo {
        val info = BootImageInfo()
        for ((path, size) in files) {
            val task = ExtractTask().apply { this.path = path; this.size = size }
            @Suppress("UNCHECKED_CAST")
            runBlocking { withContext(EmptyCoroutineContext, CoroutineTask2(task, info, null, 2) as suspend CoroutineScope.() -> Any?) }
        }
        return info
    }

    @Test
    fun onlyFilesOfFourGibibytesOrMoreAreLarge() {
        // 4294967295 is one byte under 4 GiB, so only the second call sets isPrepared and lists
        // the file in images with its name and size.
        assertFalse(classify("/sources/install.wim" to 4294967295L).isPrepared)
        val large = classify("/sources/install.wim" to 4294967296L)
        assertTrue(large.isPrepared)
        assertEquals(listOf(kotlin.Pair("install.wim", 4294967296L)), large.images)
    }

    @Test
    fun winPeLoadersCountOnlyInTheirFolders() {
        val info = classify("/i386/txtsetup.sif" to 1L, "/other/txtsetup.sif" to 1L)
        assertEquals(listOf(WinPeType.I386), info.files)
        assertEquals(listOf("/i386/txtsetup.sif"), info.bootloaders.filter { it.type == BootEntryType.WINPE_TXTSETUP }.map { it.path })
    }

    @Test
    fun oldMenuModulesCountUpToTheirSizeLimit() {
        val types = classify("/isolinux/menu.c32" to 53500L, "/syslinux/vesamenu.c32" to 148001L).bootloaders.map { it.type }
        assertEquals(listOf(BootEntryType.OLD_MENU_C32), types)
    }
}
