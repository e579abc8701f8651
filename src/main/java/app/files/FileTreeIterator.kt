package app.files

import java.io.File
import java.util.ArrayDeque
import kotlin.collections.AbstractIterator

/** Iterator for walking files in directory structures. */
class FileTreeIterator(val config: WalkConfig) :
    AbstractIterator<File>() {
    /** Stack of nodes along the path currently being walked. */
    val stack = ArrayDeque<FileNode>()

    init {
        val rootFile = config.root
        // A root that is neither directory nor file, such as a missing path, leaves the iterator
        // empty.
        if (rootFile.isDirectory) {
            stack.push(newWalker(rootFile))
        } else if (rootFile.isFile) {
            stack.push(SingleFileNode(rootFile))
        } else {
            done()
        }
    }

    fun newWalker(rootFile: File): FileNode {
        return when (config.direction) {
            FileWalkDirection.TOP_DOWN -> TopDownWalker(this, rootFile)
            FileWalkDirection.BOTTOM_UP -> BottomUpWalker(this, rootFile)
        }
    }

    override fun computeNext() {
        var nextNode: File? = null
        while (true) {
            // peek returns null on an empty stack, which ends the walk.
            val state = stack.peek() ?: break
            nextNode = state.nextFile()
            if (nextNode != null) {
                // A node's own root, a plain file or a directory at the depth limit is emitted.
                if (nextNode == state.root || !nextNode.isDirectory || stack.size >= Int.MAX_VALUE) {
                    break
                }
                // The subdirectory is emitted later by its own walker as that walker's root, first
                // or last depending on direction, so it appears once.
                stack.push(newWalker(nextNode))
            } else {
                // An exhausted node is removed and its parent resumes on the next loop.
                stack.pop()
            }
        }
        if (nextNode != null) {
            setNext(nextNode)
        } else {
            done()
        }
    }
}
