package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The main screen's state (the view model of SettingsScreen, also called AccountState): the picked
 * image and what it holds, the free and required space, the expanded sections and the Windows
 * customisation choices. One instance is shared while the screen lives.
 */
class SettingsState {
    /** What the picked image is (null while none is picked or readable). */
    @JvmField val account = MutableLiveData<BootImageInfo?>(null)
    @JvmField val archiveHandle = MutableLiveData<ArchiveHandle?>(null)
    @JvmField val archive = MutableLiveData<ArchiveHandle?>(null)
    @JvmField val fileHandle = MutableLiveData<UriRandomAccessFile?>(null)
    /** True once the coins kept under the old key were moved (CleanupCoroutine 21). */
    @JvmField val statusLiveData = MutableLiveData(false)
    /** False while no task runs on the image. */
    @JvmField val idle = MutableLiveData(false)

    @Volatile var freeSpace = 0L
    @Volatile var requiredSpace = 0L
    @Volatile var advancedExpanded = false
    @Volatile var windowsExpanded = false

    @Volatile var win11Tpm = false
    @Volatile var onlineAccount = false
    @Volatile var localAccount = false
    @Volatile var localUsername = ""
    @Volatile var regionalOption = false
    @Volatile var privacy = false
    @Volatile var disableBitlocker = false
    @Volatile var ms2023Bypass = false
    @Volatile var skuPolicy = false
    @Volatile var qolImprovements = false

    private val progress by lazy { ProgressDialogFragment2() }

    fun selectedImage(): LiveData<UriRandomAccessFile?> = fileHandle

    /** The screen's progress dialog. */
    fun progressDialog(): ProgressDialogFragment2 = progress

    fun isAdvancedVisible() = advancedExpanded

    fun isWindowsVisible() = windowsExpanded

    /** Collapsed, so that the screen's toggle opens the section again. */
    fun resetAdvancedOptions() {
        advancedExpanded = false
    }

    fun resetWindowsCustomization() {
        windowsExpanded = false
    }

    /** Forgets the picked image. */
    suspend fun clear() = withContext(Dispatchers.Main) {
        account.value = null
        archiveHandle.value = null
        archive.value = null
        fileHandle.value = null
    }

    companion object {
        @JvmField
        @Volatile
        var instance: SettingsState? = null
    }
}

typealias AccountState = SettingsState
