/*
 * Button that accepts at most one click per 1000 ms. It also refuses clicks when there is no
 * current MyMainActivity, when that activity has no fragments, or when its first fragment is a
 * ProgressDialogFragment. isClickable and performClick share lastClickTime and are both
 * synchronized on the button.
 */
package com.torbera.commons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import unnamed.ClickDispatcher
import unnamed.ProgressDialogFragment

class MixButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatButton(context, attrs, defStyle) {

    /**
     * Time in milliseconds of the last accepted click; 0 at start, so the first click always
     * passes the interval test.
     */
    @JvmField
    @Volatile
    var lastClickTime: Long = 0
    private val clickIntervalMs = 1000L

    init {
        setOnClickListener(ClickDispatcher(this, 7))
    }

    /**
     * For example, after an accepted click at 10000 ms, a check at 10600 ms gives 600, which is
     * below 1000, so the result is false.
     */
    @Synchronized
    override fun isClickable(): Boolean {
        return System.currentTimeMillis() - lastClickTime >= clickIntervalMs
    }

    @Synchronized
    override fun performClick(): Boolean {
        try {
            // An empty fragment list returns false here. A null current activity gives null rather
            // than true, so it passes this check and returns false at the next step.
            if (MyMainActivity.current?.supportFragmentManager?.fragments?.isEmpty() == true) {
                return false
            }
        } catch (_: Exception) {
            return false
        }

        val currentFragment = try {
            MyMainActivity.current?.supportFragmentManager?.fragments?.firstOrNull() ?: return false
        } catch (_: Exception) {
            return false
        }

        // Only the first fragment is checked. Otherwise, a click at least 1000 ms after the last
        // accepted one updates lastClickTime before the normal click handling runs; if that
        // handling throws, the result is false.
        return if (currentFragment is ProgressDialogFragment) {
            false
        } else {
            val now = System.currentTimeMillis()
            if (now - lastClickTime >= clickIntervalMs) {
                try {
                    lastClickTime = System.currentTimeMillis()
                    super.performClick()
                } catch (_: Exception) {
                    false
                }
            } else {
                false
            }
        }
    }

    companion object {
        const val initialValue: Int = 0
    }
}
