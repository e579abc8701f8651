/*
 * Turns a value into a result chosen by kind. Kind 0 maps a (target uuid, channel sets) pair to
 * ChannelRef entries. Kind 1 and any other kind build Room LiveData that is recomputed when a
 * given table changes.
 */
package app.channels

import androidx.lifecycle.viewModelScope
import app.model.ChannelSetEntity
import app.program.ChannelRef
import kotlinx.coroutines.launch

class ChannelLookup(private val owner: MainViewModel, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val pair = value as Pair<*, *>
            val target = pair.first as String
            // The second ChannelRef argument is true only for the set whose uuid equals the
            // target. For example, target "b" over uuids a, b, c flags only the middle entry.
            @Suppress("UNCHECKED_CAST")
            val list = (pair.second as Iterable<ChannelSetEntity>).map { ChannelRef(it, target == it.uuid) }
            if (list.isNotEmpty()) {
                // nothing selected yet: select the first entry
                if (!list.any { it.favorite }) {
                    // The launch is asynchronous, so the list returned below still has no flagged
                    // entry.
                    owner.viewModelScope.launch(block = SelectChannelTask(owner, list.first()))
                }
            }
            list
        }
        1 -> {
            val uuid = value as String
            // The query is recomputed whenever the "ChannelCD" table is invalidated.
            owner.database.channelDao.db.invalidationTracker.createLiveData(arrayOf("ChannelCD"), false, KeyQuery(uuid, 12))
        }
        else -> {
            val id = value as Long
            // Any kind other than 0 or 1 lands here and expects a Long id.
            owner.database.channelDao.db.invalidationTracker.createLiveData(arrayOf("ReminderCD"), false, IdQuery(9, id))
        }
    }
}
