package unnamed

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.appodeal.consent.ConsentManager
import com.torbera.commons.OtgTutorialActivity
import com.torbera.rufus.MainActivity

/**
 * The help dialog's entries, each of which closes the dialog first: 0 the OTG tutorial, 1 the
 * contact page (ActionContinuation 3), 2 the consent SDK's privacy options.
 */
class HelpDialogClickListener(val dialog: AlertDialog, val activity: MainActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        when (action) {
            0 -> activity.startActivity(Intent(activity, OtgTutorialActivity::class.java))
            1 -> DialogHelper.runAction(ActionContinuation(activity, null, 3))
            else -> ConsentManager.showPrivacyOptionsForm(activity)
        }
    }
}
