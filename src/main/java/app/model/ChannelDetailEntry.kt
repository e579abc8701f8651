package app.model

/**
 * A channel of the server catalogue (table ChannelServer). isNew flags a channel that came with
 * the current catalogue and was not known before.
 */
data class ChannelDetailEntry(
    val id: String,
    val name: String,
    val version: String,
    var isNew: Boolean,
    val altNames: String?,
    val origId: String?,
    val priority: Int?,
    val providers: String?,
    val timezones: String?
)
