package app.ui

import app.model.Provider

/** What the new-set screen's status holds: the channel providers offered in its spinner. */
typealias StatusData = List<Provider>
