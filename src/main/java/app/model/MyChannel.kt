package app.model

/** A user channel row (MyChannelViewHolder, ReorderChannelViewHolder): the item their adapters bind. */
typealias MyChannel = app.program.ChannelProgram
