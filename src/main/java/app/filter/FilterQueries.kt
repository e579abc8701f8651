package app.filter

import androidx.lifecycle.LiveData
import androidx.sqlite.SQLiteConnection
import app.channels.ChannelQueries
import app.channels.ChannelStore
import app.channels.ConnectionQuery
import app.model.FilterEntity
import app.model.TagCD
import java.util.UUID

/** The time filter with this id (null when there is none), refreshed when FilterCD changes. */
fun ChannelStore.queryFiltersByIds(id: Int): LiveData<FilterEntity?> =
    database.invalidationTracker.createLiveData(arrayOf("FilterCD"), false) { c: SQLiteConnection ->
        ConnectionQuery(id, 1)(c) as FilterEntity?
    }

/** The tags with these uuids (UUIDs or their strings, as MatchedTagsFragment passes them), by name, refreshed when TagCD changes. */
@Suppress("UNCHECKED_CAST")
fun ChannelStore.sortedQueryTagsByUuid(uuids: List<*>): LiveData<List<TagCD>> {
    val keys = uuids.map { it.toString() }.toSet()
    return database.invalidationTracker.createLiveData(arrayOf("TagCD"), false) { c: SQLiteConnection ->
        (ChannelQueries(9)(c) as List<TagCD>).filter { it.uuid in keys }
    }
}
