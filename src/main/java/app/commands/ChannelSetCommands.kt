package app.commands

import androidx.room.util.performBlocking
import app.channels.AppDatabaseQuery
import app.channels.BatchInsertAction
import app.channels.ChannelQueries
import app.channels.ChannelStore
import app.channels.UpdateQuery
import app.channels.executeAtomicForChannelQuery
import app.channels.executeAtomicUpdateQuery
import app.events.ChannelNumberEvent
import app.events.RemoveSet
import app.events.RemoveTag
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import app.program.Channel
import java.util.UUID

/*
 * Commands the channel screens send to the app's command channel (MainViewModel.commandSender);
 * the command actor applies them to the user's channel sets in the database.
 */

/** Sets a channel's user name (null keeps the channel's own name) and number. */
data class ChannelUpdateCommand(val uuid: String, val name: String?, val number: Int)

/**
 * Creates a channel set [name] at position [order] from the [channels] the user selected,
 * numbered by their own numbers (the catalogue's, or a TV's) when [sortByNum].
 */
data class CreateSavedListCommand(
    val name: String,
    val order: Int,
    val channels: List<Channel>,
    val sortByNum: Boolean,
)

/** Renames the channel set [uuid]. */
data class RenameChannelSetCommand(val name: String, val uuid: String)

/**
 * Applies the channel-set commands and events of the channel screens to the user database
 * (called by applyChannelCommand on the app's actor). Returns false for any other command.
 */
fun applyChannelSetCommand(store: ChannelStore, command: Any): Boolean {
    when (command) {
        is ChannelUpdateCommand -> {
            val channel = store.executeAtomicForChannelQuery(command.uuid) ?: return true
            performBlocking(store.database, false, true) { connection ->
                @Suppress("UNCHECKED_CAST")
                BatchInsertAction(store, arrayListOf(channel.copy(userName = command.name, number = command.number)) as ArrayList<String>, 6).invoke(connection)
                // Reminders keep the number of their channel.
                UpdateQuery(command.uuid, command.number, 2).invoke(connection)
            }
        }
        is ChannelNumberEvent -> performBlocking(store.database, false, true) { connection ->
            UpdateQuery(command.uuid, command.number, 1).invoke(connection)
            UpdateQuery(command.uuid, command.number, 2).invoke(connection)
        }
        is RenameChannelSetCommand -> performBlocking(store.database, false, true) { connection ->
            @Suppress("UNCHECKED_CAST")
            val sets = ChannelQueries(5).invoke(connection) as List<ChannelSetEntity>
            val renamed = sets.filter { it.uuid == command.uuid }.map { it.copy(name = command.name) }
            @Suppress("UNCHECKED_CAST")
            BatchInsertAction(store, ArrayList(renamed) as ArrayList<String>, 5).invoke(connection)
        }
        is CreateSavedListCommand -> {
            val set = ChannelSetEntity(command.name, command.order, UUID.randomUUID().toString())
            // By number: the channels' own numbers, the set sorted by them; otherwise the picked order,
            // numbered 1..n.
            val picked = if (command.sortByNum) command.channels.sortedBy { it.number ?: Int.MAX_VALUE } else command.channels
            val channels = picked.mapIndexed { index, channel ->
                val number = (if (command.sortByNum) channel.number else null) ?: (index + 1)
                ChannelEntity(channel.id, channel.name, number, index, set.uuid, 0, null, UUID.randomUUID().toString())
            }
            store.executeAtomicUpdateQuery(arrayListOf(set), ArrayList(channels))
        }
        is RemoveSet -> performBlocking(store.database, false, true) { connection ->
            AppDatabaseQuery(command.set.key, 14).invoke(connection)
            AppDatabaseQuery(command.set.key, 13).invoke(connection)
        }
        // TimeshiftDialog's save: the channel's time shift in hours.
        is UuidListener -> performBlocking(store.database, false, true, UpdateQuery(command.uuid, command.offsetHours, 0))
        is RemoveTag -> performBlocking(store.database, false, true, AppDatabaseQuery(command.uuid, 7))
        else -> return false
    }
    return true
}
