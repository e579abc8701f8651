package app.ui

import app.channels.MainViewModel
import app.channels.SearchTask

/** The program search text of the search page (MainViewModel.programQuery); set on the main thread. */
var MainViewModel.query: String?
    get() = programQuery.value
    set(value) {
        setProgramQuery(value)
    }

/** Keeps a submitted program search in the search history (suggestions). Blocking: call off the main thread. */
fun MainViewModel.searchQuery(text: String) {
    SearchTask(this, text, 1).run()
}
