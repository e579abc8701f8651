package app.model

/** A server catalog channel row (AllChannelViewHolder): the same item app.details.ChannelListAdapter binds. */
typealias CatalogChannel = app.program.Channel
