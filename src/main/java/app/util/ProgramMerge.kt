package app.util

import app.program.Program
import helpers.fillFrom

/**
 * Gives [target], a program just loaded from the store, the channel [source] (a reminder's
 * program) was shown under, so both name the same channel.
 */
fun merge(target: Program, source: Program) = target.fillFrom(source)
