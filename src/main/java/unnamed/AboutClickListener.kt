package unnamed

import android.content.DialogInterface
import com.torbera.rufus.MainActivity

/** The help dialog's "about" button: a message with the app's name and version. */
class AboutClickListener(val activity: MainActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        DialogHelper.showDialog(DialogHelper.getString(StringResources.app_name), version, DialogHelper.getString(StringResources.ok))
    }
}
