/*
 * Turns a fragment into a program callback: kind 0 shows the program's details, and any other kind
 * opens it.
 */
package app.programs

import app.program.Program

class ProgramClickListener(private val fragment: ProgramsOldFragment, private val kind: Int) : (Program) -> Unit {
    override fun invoke(p1: Program) {
        when (kind) {
            0 -> fragment.showDetails(p1)
            else -> fragment.openProgram(p1)
        }
    }
}
