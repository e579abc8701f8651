package app.text

import app.program.Program

/** The program title formatter under the name the detail page uses (app.format.CoroutineRunner). */
object ProgramTextFormatter {
    @JvmStatic
    fun format(program: Program, textSizePx: Int, liveColor: Int?): CharSequence? =
        app.format.CoroutineRunner.formatTitle(program, textSizePx, liveColor)
}
