package channels.ui

/** The reorder page of the channels editor (sets and channels with drag handles). */
typealias SetsOrderFragment = ChannelsFragment2
