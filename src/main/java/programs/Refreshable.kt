package programs

/** A page that reloads its list on request (the reminders pages). */
interface Refreshable {
    fun refresh()
}
