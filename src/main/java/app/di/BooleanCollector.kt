/*
 * Handles each boolean a flow emits by storing it in the shared flag and showing or hiding a
 * badge: taskIndex 0 drives the channels badge, and any other index drives the programs badge.
 */
package app.di

import com.zalnotix.tvguide.MainActivity
import kotlin.jvm.internal.Ref

class BooleanCollector(
    private val flag: Ref.BooleanRef,
    private val activity: MainActivity,
    private val taskIndex: Int
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(value: Boolean) {
        when (taskIndex) {
            0 -> {
                flag.element = value
                activity.channelsBadge?.isVisible = value
            }
            else -> {
                flag.element = value
                activity.programsBadge?.isVisible = value
            }
        }
    }
}
