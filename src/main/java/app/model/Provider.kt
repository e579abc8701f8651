/*
 * Holds a provider's order, id, name and version and compares instances by all four values;
 * hashCode mixes the same four, keeping equal providers in one hash bucket.
 */
package app.model

class Provider(
    val order: Int,
    val id: String,
    val name: String,
    val version: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Provider) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (order != other.order) return false
        if (version != other.version) return false

        return true
    }

    /**
     * Each step multiplies by 31 before adding the next field hash, so the order of fields changes
     * the result.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + order.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "Provider(id=$id, name=$name, order=$order, version=$version)"
    }
}
