package app.ui

import androidx.fragment.app.Fragment

/**
 * The producers ViewModelLazy takes for an activity-scoped view model of a dialog: kind 0 gives
 * the activity's ViewModelStore, 1 its default CreationExtras, any other kind its default
 * ViewModelProvider.Factory.
 */
class DialogOwnerStoreGetter<T>(val owner: Fragment, val kind: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        0 -> owner.requireActivity().viewModelStore
        1 -> owner.requireActivity().defaultViewModelCreationExtras
        else -> owner.requireActivity().defaultViewModelProviderFactory
    } as T
}
