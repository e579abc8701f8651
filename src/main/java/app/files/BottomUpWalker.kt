/*
 * Yields a directory's children one per call in listing order, then the directory itself, then
 * null. FileTreeIterator pushes a new walker for each child directory, so every subdirectory
 * finishes before its parent is emitted.
 */
package app.files

import java.io.File

/** File tree walk node that iterates its root last. */
class BottomUpWalker(val owner: FileTreeIterator, root: File) :
    FileNode(root) {
    var children: Array<File>? = null
    var childrenListed = false

    var childIndex = 0

    var rootVisited = false

    override fun nextFile(): File? {
        // Listing runs at most once. On failure onFail gets a ListFilesException, childrenListed
        // blocks a retry, and the elvis branch below still emits root once.
        if (!childrenListed && children == null) {
            children = root.listFiles()
            if (children == null) {
                owner.config.onFail?.invoke(root, ListFilesException(root))
                childrenListed = true
            }
        }
        return children?.let { children ->
            if (childIndex < children.size) {
                val index = childIndex
                childIndex++
                children[index]
            } else {
                if (rootVisited) {
                    null
                } else {
                    rootVisited = true
                    root
                }
            }
        } ?: if (rootVisited) {
            null
        } else {
            rootVisited = true
            root
        }
    }
}
