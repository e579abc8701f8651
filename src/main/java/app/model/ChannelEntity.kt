package app.model

/**
 * A channel of a user channel set (table ChannelCD). id is the server channel id, uuid the row's
 * own key; userName, when set, replaces the server name.
 */
data class ChannelEntity(
    val id: String,
    val name: String,
    val number: Int,
    val order: Int,
    val setUUID: String,
    val timeshift: Int,
    val userName: String?,
    val uuid: String
)
