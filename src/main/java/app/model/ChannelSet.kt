package app.model

/** A channel set row (SetViewHolder, SetEditViewHolder): the item their adapters bind. */
typealias ChannelSet = app.program.ChannelRef
