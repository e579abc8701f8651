package app.di

import com.zalnotix.tvguide.MainActivity

class ActivityGetter(
    private val index: Int,
    private val activity: MainActivity

) : () -> Any {
    /**
     * Indices 3, 4 and above repeat the getters of 0, 1 and 2.
     */
    override fun invoke() = when (index) {
        0 -> activity.a()
        1 -> activity.f()
        2 -> activity.b()
        3 -> activity.a()
        4 -> activity.f()
        else -> activity.b()
    }
}
