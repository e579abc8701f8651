/*
 * A date text with a mutable status; equality uses only the text, so changing type leaves
 * hash-based membership intact.
 */
package app.program

class ProgramDate(val text: String) {
    var type = ProgramStatus.NONE

    override fun equals(other: Any?): Boolean {
        return other is ProgramDate && other.text == text
    }

    override fun hashCode(): Int {
        return text.hashCode()
    }

    override fun toString(): String {
        return "ProgramDate(text=$text, type=$type)"
    }
}
