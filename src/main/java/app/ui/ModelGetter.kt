/*
 * Returns one part of the WelcomeFragment activity's view-model setup: which 0 gives the store, 1
 * the default creation extras, any other value the default factory.
 */
package app.ui

internal class ModelGetter(private val fragment: WelcomeFragment, private val which: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when(which) {
            0 -> {
                fragment.requireActivity().viewModelStore
            }
            1 -> {
                fragment.requireActivity().defaultViewModelCreationExtras
            }
            else -> {
                fragment.requireActivity().defaultViewModelProviderFactory
            }
        }
    }
}
