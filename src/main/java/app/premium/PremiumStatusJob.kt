/*
 * Sets the view model's status to 2 or -1 for three seconds, then back to 0.
 */
package app.premium

import kotlinx.coroutines.delay

class PremiumStatusJob(
    private val viewModel: PremiumViewModel,
    private val isPremium: Boolean,
) {
    suspend fun run() {
        viewModel.status.value = if (isPremium) 2 else -1
        delay(3000)
        viewModel.status.value = 0
    }
}
