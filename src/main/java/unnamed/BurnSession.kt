package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.torbera.commons.MyMainActivity
import com.torbera.commons.WriteReviewHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * What Start asks burn() to do: the image and its analysis, the target's partition scheme and file
 * system, and the mode (format only, raw write, or file copy, straight or through the cache).
 * isWindowsIso is the "split" box: install.wim goes onto a FAT32 target as .swm parts.
 */
class BurnArguments(
    var progressFragment: Fragment? = null,
    var imageInfo: BootImageInfo? = null,
    var isoImage: ArchiveHandle? = null,
    var formatOnly: Boolean = false,
    var partitionScheme: PartitionStyle = PartitionStyle.PARTITION_STYLE_MBR,
    var fileSystemType: FileSystemType = FileSystemType.FAT32,
    var quickFormat: Boolean = true,
    var rawMode: Boolean = false,
    var imageSource: UriRandomAccessFile? = null,
    var copyViaCache: Boolean = false,
    var isWindowsIso: Boolean = false,
)

/** The arguments of the burn that runs now, set before it starts and cleared once it ends. */
object BurnSession {
    @Volatile @JvmField var arguments: BurnArguments? = null
}

object SizeCalculator {
    /** The space the files take on the target: each rounded up to a whole 4 KiB cluster. */
    fun requiredSize(sizes: List<Long>, imageInfo: BootImageInfo): Long =
        sizes.sumOf { (it + 4095L) / 4096L * 4096L }
}

/** The burn screen's state while a burn runs. */
class BurnController(val uiState: BurnUiState = BurnUiState())

class BurnUiState {
    val inProgress = MutableLiveData(false)
}

/** A failed or cancelled burn run again with the same arguments, attempt counting the tries. */
object BurnRetry {
    const val attemptKey = "burn_retry_attempt"

    fun retry(attempt: Int) {
        CoroutineScope(Dispatchers.IO).launch { CoroutineTaskContinuation(2, null).invoke(this) }
    }
}

/** The success dialog's OK: asks for a review of the app, as far as the review prompt's own checks allow. */
class SuccessDialogAction(val arg: Any?, val continuation: Any?, val kind: Int) : () -> Unit {
    override fun invoke() {
        MyMainActivity.current?.let { WriteReviewHelper(it) }
    }
}
