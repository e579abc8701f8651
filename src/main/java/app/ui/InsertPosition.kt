package app.ui

/** Where a new channel goes in the user's list: SeekMode (TO_END, BY_NUM, ...). */
typealias InsertPosition = SeekMode
