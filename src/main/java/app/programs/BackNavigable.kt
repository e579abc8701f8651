package app.programs

/** A page of a navigation host that handles back itself (RemindersWrongFragment passes back on to it). */
interface BackNavigable {
    fun navigateBack()
}
