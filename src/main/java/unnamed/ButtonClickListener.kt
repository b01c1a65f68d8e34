package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.torbera.commons.MyMainActivity
import kotlinx.coroutines.launch

/** The coins sheet's buttons: 0 contact support, 1 load the rewarded ad, 2 show it, 3 buy coins, 4 buy Pro. */
class ButtonClickListener(val sheet: CoinsBottomSheetFragment, val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> sheet.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/contact.html")))
            1 -> sheet.lifecycleScope.launch { AdsManager.prepareInterstitial(sheet.requireActivity()) }
            2 -> sheet.lifecycleScope.launch { AdShowCoroutine(MyMainActivity.current, 3).invoke(this) }
            3 -> BillingManager.BUY_VALUE?.let { sheet.handlePurchaseClick(it) }
            4 -> BillingManager.SUBS_VALUE?.let { sheet.handlePurchaseClick(it) }
        }
    }
}

/** The approval dialog's buttons: 0 asks the parent and goes on to the purchase, 1 declines. */
class OptionCallback(val purchase: DispatchingFunction12, val index: Int) : Function0<Unit> {
    override fun invoke() {
        purchase.invoke(index == 0)
    }
}
