package channels.ui

/** The drag callback of the reorder page: SwipeTouchCallback (onClear reports the new order). */
typealias ChannelsTouchCallback = SwipeTouchCallback
