package app.program

class ChannelKey(val id: String, val index: Int) {
    /**
     * Equality and hash both go through this "id_index" string.
     */
    val uniqueKey get() = "${id}_$index"

    /** The server channel id (id), as the download code names it. */
    val channelId: String get() = id

    /** uniqueKey, as the download code calls it. */
    fun uniqueKey(): String = uniqueKey

    override fun equals(other: Any?): Boolean {
        return other is ChannelKey && other.uniqueKey == uniqueKey
    }

    override fun hashCode(): Int {
        return uniqueKey.hashCode()
    }
}
