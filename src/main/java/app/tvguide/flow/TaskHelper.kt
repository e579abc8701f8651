package app.tvguide.flow

import channels.ui.ChannelsFragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector ChannelsFragment gives its catalogue flow: each list goes to its adapter. This is
 * the ChannelsFragment branch (kind 5) of the R8 bundle UiUpdateCollector, whose other branches
 * need screens that are not built, so it stays out.
 */
class TaskHelper(private val kind: Int, private val target: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        (target as ChannelsFragment).channelsAdapter.updateItems(value as List<Any?>)
    }
}
