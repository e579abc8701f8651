package app.main

/** A page of the main screen that can scroll its list back to the top (true when it scrolled). */
interface TopFragment {
    fun scrollToTop(): Boolean
}
