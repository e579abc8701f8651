package channels.ui

import kotlin.jvm.internal.Lambda

// Producers for the activity-scoped view model; the last case yields the fragment itself
class FragmentProvider(val fragment: ChannelPreviewDialog, val caseIndex: Int) :
  Lambda<Any>(0), Function0<Any> {

  /**
   * Every case except the last calls requireActivity(), so it throws when the fragment is
   * detached.
   */
  override fun invoke(): Any =
    when (caseIndex) {
      0 -> fragment.requireActivity().viewModelStore
      1 -> fragment.requireActivity().defaultViewModelCreationExtras
      2 -> fragment.requireActivity().defaultViewModelProviderFactory
      else -> fragment
    }
}
