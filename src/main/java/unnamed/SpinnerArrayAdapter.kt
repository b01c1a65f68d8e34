package unnamed

import android.content.Context
import android.widget.ArrayAdapter
import kotlinx.coroutines.sync.Mutex

/** A spinner's adapter over fixed choices, shown by their texts; kind tells the spinners apart. */
class SpinnerArrayAdapter<T : Any>(context: Context, resId: Int, values: Array<T>, val kind: Int) :
    ArrayAdapter<T>(context, resId, values) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}

/** The main screen under the names its callers use. */
typealias IsoBurnerFragment = SettingsScreen
typealias BurnIsoFragment = SettingsScreen

/** The cluster-size spinner's adapter is the main screen's styled SpinnerAdapter. */
typealias ClusterSizeAdapter = SpinnerAdapter

/** The main screen's start and pick buttons are handled by WindowsInstallClickListener. */
typealias IsoBurnerClickListener = WindowsInstallClickListener

/** Keeps the main screen's updates from interleaving. */
class BurnerGuard : Mutex by Mutex()

/** A volume layout that the chosen file system can't take. */
class FormatException(message: String) : Exception(message)

/**
 * The space that the image's files take on the target: each file rounded up to whole 4 KiB
 * clusters.
 */
fun estimateRequiredSpace(sizes: List<Long>, info: BootImageInfo): Long = sizes.sumOf { (it + 4095L) / 4096L * 4096L }
