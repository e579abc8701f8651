/*
 * One list snapshot: the rows, an optional row to scroll to, and a status that header also
 * returns.
 */
package app.programs

import app.program.Program

class ProgramsUpdate(val programs: List<Any>, val date: Int?, val status: ReminderStatus?) { val header get() = status }
