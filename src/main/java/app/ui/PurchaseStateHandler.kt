/*
 * Acts as a callback function for SubscriptionFragment, with a type code choosing what the
 * received state means. Code 0 only accepts a BillingProduct, code 1 handles a product selection,
 * and any other code drives the restore button from an Int state. A state of the wrong type makes
 * the cast throw.
 */
package app.ui

import app.details.PremiumPreferenceLambda
import app.permission.AppUtils
import app.premium.BillingProduct
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import obvirel.TVGuide.R

class PurchaseStateHandler(private val fragment: SubscriptionFragment, private val type: Int) :
        (Any?) -> Unit {

    override fun invoke(state: Any?) {
        when (type) {
            0 -> {
                state as BillingProduct
            }
            1 -> {
                state as BillingProduct
                // A stored premium flag, false by default, turns the selection into an
                // already-active notice instead of starting the product flow.
                if (AppUtils.getBooleanPref(fragment.requireContext(), PremiumPreferenceLambda.PREMIUM.name, false)) {
                    MaterialAlertDialogBuilder(fragment.requireContext())
                            .setMessage(R.string.premium_allready_active_message)
                            .setNeutralButton(R.string.close, null)
                            .create()
                            .show()
                } else {
                    fragment.onProductSelected(state)
                }
            }
            else -> {
                state as Int?
                val button = fragment.restoreButton
                // 1: restoring in progress, 2: restored, -1: nothing found
                when (state) {
                    1 -> {
                        button.isEnabled = false
                        button.setText(R.string.please_wait)
                    }
                    2 -> {
                        button.isEnabled = true
                        button.setText(R.string.purchases_restored)
                    }
                    -1 -> {
                        button.isEnabled = true
                        button.setText(R.string.purchases_not_found)
                    }
                    else -> {
                        // Null or any other code re-enables the button with its default restore
                        // label.
                        button.isEnabled = true
                        button.setText(R.string.restore_purchases)
                    }
                }
            }
        }
    }
}
