/*
 * Returns the host activity's ViewModelStore for selector 0, its creation extras for 1, and its
 * default factory otherwise.
 */
package app.details

import com.zalnotix.tvguide.views.details.Details

class DetailsSourceGetter(private val self: Details, private val selector: Int) : () -> Any? {
    override fun invoke(): Any? = when (selector) {
        0 -> self.requireActivity().viewModelStore
        1 -> self.requireActivity().defaultViewModelCreationExtras
        else -> self.requireActivity().defaultViewModelProviderFactory
    }
}
