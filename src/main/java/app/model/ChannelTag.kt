package app.model

/**
 * The stored program version of one channel (bothId) for one week (table ProgramVersion). The row
 * with bothId "programversion" holds the version of the week itself.
 */
data class ChannelTag(
    val bothId: String,
    val week: String,
    val version: Int
) {
    val key: String get() = bothId
}
