package common

import obvirel.TVGuide.ChannelsPickSingleDialog

/** Picks one of the channels a TV's name matched (the M3U import's [ChannelsPickSingleDialog]). */
class PickSingleAltDialog : ChannelsPickSingleDialog()
