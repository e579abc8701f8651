package app.details

import kotlin.jvm.internal.Lambda

// Reads the view model store, extras or factory of the fragment's activity, or returns the fragment itself.
class ServiceAccessor(val service: ProgramDetailFragment, val kind: Int) : Lambda<Any>(0), () -> Any {

    /**
     * Kinds 0 to 2 call requireActivity, which throws if the fragment is not attached. Every other
     * kind returns service without touching the activity.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> service.requireActivity().viewModelStore
            1 -> service.requireActivity().defaultViewModelCreationExtras
            2 -> service.requireActivity().defaultViewModelProviderFactory
            else -> service
        }
    }
}
