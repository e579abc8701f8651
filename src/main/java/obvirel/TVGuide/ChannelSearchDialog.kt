package obvirel.TVGuide

/** Picks any catalogue channel for a TV's name, narrowed by typed text (the M3U import's [ChannelsPickSingleSearchDialog]). */
class ChannelSearchDialog : ChannelsPickSingleSearchDialog()
