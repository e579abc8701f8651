package com.zalnotix.tvguide.bookmarks

import app.program.Program
import app.programs.BaseProgramsFragment

/**
 * The bookmark action of a program row on the search and suggestion pages: sets (or clears) the
 * reminder of the tapped program, as the list's own reminder button does (openProgram).
 */
fun BaseProgramsFragment.requestKinopoiskData(newsData: Any?) = openProgram(newsData as Program)
