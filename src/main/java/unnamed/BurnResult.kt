package unnamed

import androidx.lifecycle.MutableLiveData
import com.torbera.commons.MyMainActivity
import com.torbera.commons.WriteReviewHelper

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

/** The success dialog's OK: asks for a review of the app, as far as the review prompt's own checks allow. */
class SuccessDialogAction(val arg: Any?, val continuation: Any?, val kind: Int) : () -> Unit {
    override fun invoke() {
        MyMainActivity.current?.let { WriteReviewHelper(it) }
    }
}
