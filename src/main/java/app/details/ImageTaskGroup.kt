package app.details

/** The person adapters of a detail page own the image loads they started (tasks). */
typealias ImageTaskGroup = ChannelListAdapter
