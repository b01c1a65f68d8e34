package unnamed

import com.torbera.rufus.MainActivity

/**
 * Asks for root with a progress dialog; granted, the main screen's SD card mode may use it
 * (has_su), refused, the user is told.
 */
suspend fun checkRootAccess(activity: MainActivity) {
    val dialog = ProgressDialogFragment2()
    try {
        dialog.update(Utils.getString(Strings.please_wait), Utils.getString(Strings.verifying) + "...")
        dialog.showDialog(activity.supportFragmentManager, "progressDialog")
    } catch (e: Exception) {
    }
    if (!RootShell.isRootAvailable()) {
        try {
            dialog.dismissDialog()
        } catch (e: Exception) {
        }
        Utils.showDialog(Utils.getString(Strings.error), Utils.getString(Strings.your_device_is_not_rooted),
                Utils.getString(Strings.ok))
        return
    }
    val editor = Utils.prefs.edit()
    editor.putBoolean("has_su", true)
    editor.apply()
    activity.onRootGranted()
    try {
        dialog.dismissDialog()
    } catch (e: Exception) {
    }
}
