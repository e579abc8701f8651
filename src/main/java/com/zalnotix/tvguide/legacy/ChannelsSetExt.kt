package com.zalnotix.tvguide.legacy

/** A channel set of the legacy settings.db with its channels. */
class ChannelsSetExt(val name: String) {
    var id = 0
    val channels = ArrayList<ChannelExt>()
}
