package app.premium

import kotlinx.coroutines.delay

// Establish a connection to Google Billing (0 = restore purchases, 1 = reconnect after the timeout).
class BillingReconnectJob(
    private val mode: Int,
    private val billingManager: BillingManager,
) {
    suspend fun run() {
        if (mode == 0) {
            billingManager.restorePurchases()
        } else {
            delay(billingManager.timeout)
            billingManager.billingClient.startConnection(billingManager)
        }
    }
}
