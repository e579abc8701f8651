/*
 * Holds a name, photo URL and kpURL; the explicit equals and hashCode compare all three fields
 * null-safely.
 */
package app.program

data class Person(
    val name: String,
    val photoUrl: String?,
    val kpURL: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Person) return false

        if (name != other.name) return false
        if (photoUrl != other.photoUrl) return false
        if (kpURL != other.kpURL) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash, and a null field contributes 0.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (photoUrl?.hashCode() ?: 0)
        result = 31 * result + (kpURL?.hashCode() ?: 0)
        return result
    }
}
