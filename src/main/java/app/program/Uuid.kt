/*
 * An id and uuid pair that is compared and hashed by uuid alone, ignoring id.
 */
package app.program

class Uuid(val id: String, val uuid: String) {
    override fun equals(other: Any?): Boolean {
        return other is Uuid && other.uuid == uuid
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }
}
