/*
 * Base for id-and-name items whose equality and hash use the id alone and ignore the name.
 */
package app.program

abstract class NamedItem(
    val id: String,
    val name: String,
) {
    override fun equals(other: Any?): Boolean {
        return other is NamedItem && other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
