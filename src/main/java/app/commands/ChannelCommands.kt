package app.commands

import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import app.channels.BatchInsertAction
import app.channels.ChannelStore
import app.channels.ConnectionQuery
import app.channels.ProgramUpdateAction
import app.channels.UpdateQuery
import app.channels.executeAtomicForRemovedChannelsQuery
import app.events.ProvidersChanged
import app.model.ChannelEntity
import app.ui.SeekMode
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import events.SelectAllEvent
import java.util.UUID

/**
 * Adds catalogue channel [channelId] to channel set [setId] (MainViewModel.addChannel): [name] is
 * the user's name for it (null or blank keeps [baseName]), [number] its number (null: one above the
 * set's highest), [position] where it goes in the set's order (BY_NUM: among the numbers, TO_END,
 * AFTER: right after channel [afterUuid]).
 */
class AddChannelCommand(
    val setId: String,
    val channelId: String,
    val baseName: String,
    val name: String?,
    val number: Int?,
    val position: SeekMode?,
    val afterUuid: String?,
)

/** Removes the user channel [uuid] from its set (MainViewModel.deleteChannel). */
class RemoveChannelCommand(val uuid: String)

/**
 * Applies a channel command on the app's event actor (SyncCoroutine), each in one write
 * transaction of the user-data database; false when [command] is none of these nor a channel-set
 * command.
 */
@Suppress("UNCHECKED_CAST")
fun applyChannelCommand(application: TVGuideApplication, command: Any): Boolean {
    val store = (application.reminderLazy.value as UserDataDatabase).channelStore()
    when (command) {
        is AddChannelCommand -> addChannel(store, command)
        is RemoveChannelCommand -> store.executeAtomicForRemovedChannelsQuery(listOf(command.uuid))
        // Catalogue renames reach the user's channels and reminders.
        is ProvidersChanged -> write(store, ProgramUpdateAction(store, command.changes, 2))
        is ToggleTagCommand -> write(store, UpdateQuery(command.tag.uuid, if (command.isActive) 1 else 0, 5))
        is SaveTagCommand -> write(store, BatchInsertAction(store, arrayListOf(command.tag) as ArrayList<String>, 1))
        // The tags page's select all / deselect all: every tag's active flag at once.
        is SelectAllEvent -> write(store, ConnectionQuery(if (command.select) 1 else 0, 0))
        // The channel-set commands (ChannelSetCommands.kt).
        else -> return applyChannelSetCommand(store, command)
    }
    return true
}

private fun write(store: ChannelStore, block: (SQLiteConnection) -> Any?) {
    performBlocking(store.database, false, true, block)
}

@Suppress("UNCHECKED_CAST")
private fun addChannel(store: ChannelStore, command: AddChannelCommand) {
    val set = store.loadChannels().filter { it.setUUID == command.setId }.toMutableList()
    val number = command.number ?: ((set.maxOfOrNull { it.number } ?: 0) + 1)
    val userName = command.name?.takeIf { it.isNotBlank() && it != command.baseName }
    val channel = ChannelEntity(command.channelId, command.baseName, number, 0, command.setId, 0, userName, UUID.randomUUID().toString())
    val index = when (command.position) {
        SeekMode.BY_NUM -> set.indexOfFirst { it.number > number }.takeIf { it >= 0 } ?: set.size
        SeekMode.AFTER -> set.indexOfFirst { it.uuid == command.afterUuid }.let { if (it < 0) set.size else it + 1 }
        else -> set.size
    }
    set.add(index, channel)
    // The set's order is rewritten 0..n-1 so the new channel takes its place.
    val rows = ArrayList(set.mapIndexed { order, row -> row.copy(order = order) })
    write(store, BatchInsertAction(store, rows as ArrayList<String>, 6))
}
