package unnamed

import android.content.Context
import java.io.InputStream

/** The app's bundled files. */
object ZipUtils {
    /** Opens an asset by its path inside the APK's assets folder. */
    fun openAsset(context: Context, path: String): InputStream = context.assets.open(path)
}
