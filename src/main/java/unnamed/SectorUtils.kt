package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object SectorUtils {
    /** Opens this app's store listing in the Play Store app, or on the web when that app is missing. */
    @JvmStatic
    fun openStoreListing(context: Context) {
        val listing = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(Intent(listing).setPackage("com.android.vending"))
        } catch (_: ActivityNotFoundException) {
            context.startActivity(listing)
        }
    }

    /** The CHS address of an LBA with 255 heads and 63 sectors a track; past cylinder 1023 the last one. */
    @JvmStatic fun toChs(lba: Long): Chs {
        val cylinder = lba / (255 * 63)
        if (cylinder > 1023) return Chs(1023, 254, 63)
        return Chs(cylinder.toInt(), ((lba / 63) % 255).toInt(), (lba % 63 + 1).toInt())
    }
}
