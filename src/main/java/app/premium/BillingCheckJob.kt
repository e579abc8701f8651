package app.premium

// Run a billing check (0 = restore purchases, 1 = cached premium).
class BillingCheckJob(
    private val mode: Int,
    private val viewModel: PremiumViewModel,
) {
    suspend fun run(): Boolean = if (mode == 0) {
        viewModel.billingManager.restorePurchases()
    } else {
        viewModel.billingManager.hasCachedPremium()
    }
}
