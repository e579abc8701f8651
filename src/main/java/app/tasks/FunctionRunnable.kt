package app.tasks

/** A Runnable that runs [action] (the commit callback AsyncListDiffer.submitList takes). */
class FunctionRunnable(@Suppress("unused") private val kind: Int, private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
