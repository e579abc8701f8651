package app.files

import kotlin.io.FileSystemException as m_2
import java.io.File

/**
 * Passed to WalkConfig.onFail when listFiles returns null; the one-argument form has no other file
 * and a fixed reason.
 */
class ListFilesException : m_2
{
    /**
     * Constructs an [ListFilesException] with a specific [file]
     */
    constructor(file: File) : super(file, null, "Cannot list files in a directory")

    /**
     * Constructs an [ListFilesException] with specific [file] and [other] files involved in failed operation
     * and [reason] of the failure
     */
    constructor(file: File, other: File?, reason: String?)
            : super(file, other, reason) {
    }
}
