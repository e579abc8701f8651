package app.files

import java.io.File
import java.io.IOException

/** Settings of one file walk (start file, order, failure callback); read by FileTreeIterator and its walkers. */
class WalkConfig(
    val root: File,
    val direction: FileWalkDirection = FileWalkDirection.TOP_DOWN,
    val onFail: ((File, IOException) -> Unit)? = null
)
