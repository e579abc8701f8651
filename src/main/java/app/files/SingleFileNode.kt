package app.files

import java.io.File

/** FileTreeIterator's node for a root that is a plain file: yields the file once, then null. */
class SingleFileNode(root: File) : FileNode(root) {
    private var visited = false

    override fun nextFile(): File? {
        if (visited) return null
        visited = true
        return root
    }
}
