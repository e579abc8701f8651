package app.guide

/** Where MainViewModel.addChannel puts the new channel in the set (by number, at the end, after one). */
typealias ChannelSettings = app.ui.SeekMode
