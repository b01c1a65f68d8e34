package unnamed

import com.torbera.commons.MyMainActivity

/** "Get coins" in the not-enough-coins dialog: opens the coins sheet (kind 1, the one the app uses). */
class ProfileOption(private val kind: Int, continuation: Any?, private val flags: Int) : () -> Unit {
    override fun invoke() {
        val activity = MyMainActivity.current ?: return
        CoinsBottomSheetFragment().show(activity.supportFragmentManager, CoinsBottomSheetFragment::class.java.name)
    }
}
