package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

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
    @JvmField val busy = MutableLiveData(false)

    /**
     * The local account's user name typed on the screen (also called localUsername); without one
     * the app's name is used.
     */
    @JvmField @Volatile var displayName: String? = null

    @JvmField @Volatile var freeSpace = 0L
    @JvmField @Volatile var requiredSpace = 0L
    @JvmField @Volatile var advancedExpanded = false
    @JvmField @Volatile var windowsExpanded = false

    @JvmField @Volatile var win11Tpm = false
    @JvmField @Volatile var onlineAccount = false
    @JvmField @Volatile var localAccount = false
    var localUsername by ::displayName
    @JvmField @Volatile var regionalOption = false
    @JvmField @Volatile var privacy = false
    @JvmField @Volatile var disableBitlocker = false
    @JvmField @Volatile var ms2023Bypass = false
    @JvmField @Volatile var skuPolicy = false
    @JvmField @Volatile var qolImprovements = false

    private val progress by lazy { ProgressDialogFragment2() }
    private val progressPanel by lazy { ProgressDialogFragment() }

    fun selectedImage(): LiveData<UriRandomAccessFile?> = fileHandle

    /** The screen's progress dialog. */
    fun progressDialog(): ProgressDialogFragment2 = progress

    /** The in-screen progress panel that a write reports to. */
    fun progressPanel(): ProgressDialogFragment = progressPanel

    fun isAdvancedVisible() = advancedExpanded

    fun isWindowsVisible() = windowsExpanded

    /** Collapsed, so that the screen's toggle opens the section again. */
    fun resetAdvancedOptions() {
        advancedExpanded = false
    }

    fun resetWindowsCustomization() {
        windowsExpanded = false
    }

    /** Forgets the picked image; from any thread, as its caller blocks the main thread on it. */
    suspend fun clear() {
        account.postValue(null)
        archiveHandle.postValue(null)
        archive.postValue(null)
        fileHandle.postValue(null)
    }

    companion object {
        @JvmField
        @Volatile
        var instance: SettingsState? = null
    }
}

typealias AccountState = SettingsState
