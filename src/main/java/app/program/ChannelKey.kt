package app.program

class ChannelKey(val id: String, val index: Int) {
    /**
     * Equality and hash both go through this "id_index" string.
     */
    val uniqueKey get() = "${id}_$index"

    override fun equals(other: Any?): Boolean {
        return other is ChannelKey && other.uniqueKey == uniqueKey
    }

    override fun hashCode(): Int {
        return uniqueKey.hashCode()
    }
}
