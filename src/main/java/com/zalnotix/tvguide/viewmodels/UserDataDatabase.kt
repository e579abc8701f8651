package com.zalnotix.tvguide.viewmodels

import app.channels.ChannelStore
import channels.SchemaDatabase

/** userdata_db: the user's channel sets and channels, the channel catalogue, tags, filters, reminders. */
abstract class UserDataDatabase : SchemaDatabase() {
    abstract fun userDataDao(): ChannelStore

    fun channelStore(): ChannelStore = userDataDao()

    companion object {
        @Volatile
        var instance: UserDataDatabase? = null
        val lock = Any()
    }
}
