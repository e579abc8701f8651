package app.files

import java.io.File

/** File tree walk node that iterates its root first. */
class TopDownWalker(val owner: FileTreeIterator, root: File) :
    FileNode(root) {

    var rootVisited = false
    var children: Array<File>? = null
    var childIndex = 0

    override fun nextFile(): File? {
        if (!rootVisited) {
            // First call.
            rootVisited = true
            return root
        } else {
            val childrenFiles = children
            // Children are listed lazily on the call after the root, once.
            if (childrenFiles == null) {
                // First call after root.
                children = root.listFiles()
                // A null listing reports onFail and ends this node, so an unlistable directory
                // contributes only its root.
                children ?: onFail(root)
                children?.let { children ->
                    if (children.isNotEmpty()) {
                        // We have some child files.
                        val index = childIndex
                        childIndex++
                        return children[index]
                    }
                }
                // Directory has no children. End the traversal.
                return null
            } else {
                // Subsequent call.

                if (childIndex < childrenFiles.size) {
                    // More child files to give away.
                    val index = childIndex
                    childIndex++
                    return childrenFiles[index]
                } else {
                    // Null tells FileTreeIterator to pop this node.
                    return null
                }
            }
        }
    }

    private fun onFail(root: File) {
        owner.config.onFail?.invoke(root, ListFilesException(root))
    }
}
