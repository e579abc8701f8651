package app.ui

// Supplies the activity's view model store, creation extras and factory.
class DriveBackupViewAccessor(
    private val owner: SubscriptionFragment,
    private val kind: Int
) : Function0<Any?> {
    override fun invoke(): Any = run {
        // Every kind above 1 returns the factory.
        when (kind) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
    }
}
