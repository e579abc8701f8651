package app.tags

/**
 * Index 0, index 1 and any other value each return a different call on the result of requireActivity().
 */
public class FragmentViewModelGetter(val fragment : TagEditorFragment, val index: Int) : () -> Any? {
    public override fun invoke() : Any? {
        return when (index) {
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
