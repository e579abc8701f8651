package app.program

/** A channel set row of the reorder page: the ChannelRef its adapter binds (= app.model.ChannelSet). */
typealias ChannelSet = ChannelRef
