package app.model

class Suggestion(
    val key: String?,
    val lastTime: Long,
    val text: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Suggestion) return false

        if (key != other.key) return false
        if (text != other.text) return false
        if (lastTime != other.lastTime) return false

        return true
    }

    override fun hashCode(): Int {
        // A null key hashes to zero, so a Suggestion with no key may go into a hash-based
        // set or be a map key.
        var result = key?.hashCode() ?: 0
        result = 31 * result + text.hashCode()
        result = 31 * result + lastTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "Suggestion(key=$key, text=$text, lastTime=$lastTime)"
    }
}
