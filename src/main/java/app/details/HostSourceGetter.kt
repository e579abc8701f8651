/*
 * Same activity-level sources by selector as DetailsSourceGetter, for DetailsMainFragment;
 * requireActivity throws when the fragment is detached.
 */
package app.details

class HostSourceGetter(private val self: DetailsMainFragment, private val selector: Int) : () -> Any? {
    override fun invoke(): Any? = when (selector) {
        0 -> self.requireActivity().viewModelStore
        1 -> self.requireActivity().defaultViewModelCreationExtras
        else -> self.requireActivity().defaultViewModelProviderFactory
    }
}
