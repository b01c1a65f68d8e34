package unnamed

import android.content.Intent

/** An activity result as (resultCode, data), the shape of onActivityResult. */
typealias ResultCallback = (Int, Intent?) -> Unit
