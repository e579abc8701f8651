package app.programs

/** Load-state observer of a program list: kind 0 passes the progress on (null once stopped). */
class FragmentCallback(private val fragment: BaseProgramsFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val state = p1 as LoadState
                fragment.onProgressUpdate(if (state.status == LoadStatus.PROGRESS) state.progress else null)
            }
        }
    }
}
