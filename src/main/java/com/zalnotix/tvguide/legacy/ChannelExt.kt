package com.zalnotix.tvguide.legacy

/** A channel of a channel set from the legacy settings.db, as migrated into the new app. */
class ChannelExt(val number: Int, val channelId: String, val baseName: String, val name: String) {
    var id = 0
    var channelsSetId = 0
    /** Milliseconds. */
    var timeShift = 0
    var copyChannelId: String? = null
    /** Position in the set (legacy column sort_id). */
    var order = 0
}
