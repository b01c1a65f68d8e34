/*
 * Shows the parental gate that comes before a purchase. The dialog shows a random sum, and the
 * typed answer decides the outcome. A right answer makes BillingManager launch the purchase of the
 * captured product, and a wrong one shows an error message. The declining callback does nothing,
 * so cancelling buys nothing.
 */
package unnamed

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.ProductDetails
import kotlin.random.Random

/**
 * Kind 5: the parental gate before a purchase: a sum that a parent must answer; only the right
 * answer launches the purchase of the captured product.
 */
class DispatchingAction(val kind: Int, val activity: Activity, val details: ProductDetails) : Function0<Unit> {
    override fun invoke() {
        // Each operand lies in 10..49 because the upper bound is exclusive, so the answer ranges
        // from 20 to 98.
        val a = Random.nextInt(10, 50)
        val b = Random.nextInt(10, 50)
        val input = EditText(activity).apply { id = android.R.id.edit; inputType = InputType.TYPE_CLASS_NUMBER }
        val dialog = AlertDialog.Builder(activity, StyleRes.MyDialogTheme)
            .setTitle(DialogHelper.getString(StringResources.parental_verification))
            .setMessage("$a + $b = ?")
            .setView(input)
            .setPositiveButton(DialogHelper.getString(StringResources.ok)) { _, _ ->
                val value = input.text.toString().trim().toIntOrNull()
                if (value == a + b) {
                    BillingManager.launchPurchase(activity, details)
                } else {
                    DialogHelper.showMessage(
                        DialogHelper.getString(StringResources.incorrect),
                        DialogHelper.getString(StringResources.parental_gate_failed),
                        DialogHelper.getString(StringResources.ok),
                    )
                }
            }
            .setNegativeButton(DialogHelper.getString(StringResources.cancel), null)
            .show()
        DialogHelper.showDialog(dialog)
    }
}

/** Kind 16: the parental gate declined; nothing is bought. */
class DispatchingCallback(val kind: Int) : Function0<Unit> {
    override fun invoke() {}
}

typealias Strings = StringResources
typealias ParentalControlManager = AgeSignalsConsent
