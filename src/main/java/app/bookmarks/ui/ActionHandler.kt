/*
 * Routes one callback argument to a fragment action chosen by an integer code.
 */
package app.bookmarks.ui

import app.program.Program
import com.zalnotix.tvguide.MainActivity

class ActionHandler(private val fragment: DayBasePageFragment, private val type: Int) : (Any?) -> Unit {
    override operator fun invoke(arg: Any?) {
        when (type) {
            0 -> fragment.showDetails(arg as Program)
            1 -> fragment.openProgram(arg as Program)
            else -> {
                // Codes other than 0 and 1 treat the argument as a channel string.
                val mainActivity = fragment.requireActivity() as MainActivity
                mainActivity.openChannel(arg as String)
            }
        }
    }
}
