/*
 * Returns the host activity's view-model store, default creation extras or default provider
 * factory, chosen by index; indices 0 to 2 and 3 onward repeat the same three values.
 */
package app.programs

private class ProviderLambda(val fragment: BaseProgramsFragment, val index: Int) : () -> Any {
    override fun invoke(): Any = when (index) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        2 -> fragment.requireActivity().defaultViewModelProviderFactory
        3 -> fragment.requireActivity().viewModelStore
        4 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
