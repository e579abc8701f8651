/*
 * Acts as a callback for a program details screen, and mode selects the work. In mode 0 the value
 * is a list of programs: the entry whose id matches the shown program supplies the alarm flag and
 * sets the alarm icon. Every other mode treats the value as a Person and opens it. The call always
 * returns Unit.
 */
package app.details

import android.view.View
import app.program.Person
import app.program.Program

class AlarmVisibilityHandler(
    val fragment: ProgramDetailsFragment,
    val mode: Int,
) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        when (mode) {
            0 -> {
                // Takes the alarm flag of the shown program over from the updated list.
                val list = obj as List<*>
                val owner = fragment
                val program = owner.program
                if (program != null) {
                    // This is a linear search that stops at the first element with the same id,
                    // and every element must be a Program or the cast fails. An empty list or no
                    // match leaves the flag and the icon unchanged.
                    val iterator = list.iterator()
                    var match: Any?
                    do {
                        if (!iterator.hasNext()) {
                            match = null
                            break
                        }
                        match = iterator.next()
                        val candidate = match as Program
                    } while (program.id != candidate.id)
                    val found = match as Program?
                    if (found != null) {
                        val hasAlarm = found.repeat
                        program.repeat = hasAlarm
                        // Hidden as INVISIBLE, so the icon keeps its layout space.
                        owner.hasAlarmImage.visibility = if (hasAlarm) View.VISIBLE else View.INVISIBLE
                    }
                }
            }

            1 -> {
                val person = obj as Person
                fragment.openPerson(person)
            }

            else -> {
                val person = obj as Person
                fragment.openPerson(person)
            }
        }
        return Unit
    }
}
