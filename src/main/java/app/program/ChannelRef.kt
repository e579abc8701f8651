package app.program

import app.model.ChannelSetEntity

class ChannelRef(
    channel: ChannelSetEntity,
    val favorite: Boolean,
) {
    val title = channel.title
    val key = channel.key
    val sortOrder = channel.sortOrder

    /**
     * Equality uses key only. Title, sortOrder and favorite are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other is ChannelRef && other.key == key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
