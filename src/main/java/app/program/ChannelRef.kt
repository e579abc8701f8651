/*
 * Holds a channel set entry's name, uuid and order plus a favorite flag; refs with the same uuid
 * are equal whatever their title or flag.
 */
package app.program

import app.model.ChannelSetEntity

class ChannelRef(
    channel: ChannelSetEntity,
    val favorite: Boolean,
) {
    val title = channel.name
    val key = channel.uuid
    val sortOrder = channel.order

    override fun equals(other: Any?): Boolean {
        return other is ChannelRef && other.key == key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
