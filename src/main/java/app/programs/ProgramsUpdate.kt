package app.programs

import app.program.Program

/**
 * position and header are null when the update carries none.
 */
class ProgramsUpdate(val programs: List<Program>, val position: Int?, val header: ReminderStatus?)
