package unnamed

import com.torbera.commons.MyMainActivity

/** The "not enough coins" dialog's "get coins" (kind 0): opens the coins sheet. */
class ProfileOption(arity: Int, continuation: Any?, private val kind: Int) : suspend () -> Unit {
    override suspend fun invoke() {
        val activity = MyMainActivity.current ?: return
        CoinsBottomSheetFragment().show(activity.supportFragmentManager, "coins")
    }
}
