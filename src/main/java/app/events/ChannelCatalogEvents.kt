package app.events

/** Catalogue channels renamed by a sync: (channel id, new name) pairs (ChannelSyncJob2). */
class ProvidersChanged(val changes: List<Pair<String, String>>)

/** A catalogue sync stored a new channel catalogue (ChannelSyncJob2). */
class ChannelsUpdated
