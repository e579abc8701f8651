package app.model

/** A user channel set (table ChannelSetCD), keyed by uuid. */
data class ChannelSetEntity(
    val name: String,
    val order: Int,
    val uuid: String
)
