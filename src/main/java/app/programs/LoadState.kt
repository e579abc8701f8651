package app.programs

/** Progress of a program-list load; progress is null while STOPPED. */
class LoadState(val status: LoadStatus = LoadStatus.STOPPED, val progress: Int? = null)

enum class LoadStatus {
    STOPPED,
    PROGRESS,
}
