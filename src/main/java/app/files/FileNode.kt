package app.files

import java.io.File

/**
 * One stack entry of FileTreeIterator; root is compared by equality to recognise a node returning
 * itself.
 */
abstract class FileNode(val root: File) {
    /** Returns the next file to visit, or null when this node has none left. */
    abstract fun nextFile(): File?
}
