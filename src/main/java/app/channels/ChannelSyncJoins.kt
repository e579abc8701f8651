package app.channels

import androidx.room.util.performBlocking
import app.model.ChannelDetailEntry
import app.model.Provider

/* The catalogue store members ChannelSyncJob2 calls on MainViewModel.database (CalendarSyncManager). */

/** A catalogue channel flagged as new to the user (ChannelServer.isNew). */
var ChannelDetailEntry.enabled: Boolean
    get() = isNew
    set(value) {
        isNew = value
    }

/** The catalogue channels stored now (ChannelServer rows). */
@Suppress("UNCHECKED_CAST")
val CalendarSyncManager.allChannelSets: List<ChannelDetailEntry>
    get() = performBlocking(userDataDao.database, true, false, ChannelQueries(16)) as List<ChannelDetailEntry>

/**
 * Replaces the catalogue in one transaction: rows of other versions go, then the providers and
 * channels of [version] are written.
 */
fun CalendarSyncManager.replaceChannels(providers: List<Provider>, channels: List<ChannelDetailEntry>, version: String) {
    val store = userDataDao
    performBlocking(store.database, false, true) { connection ->
        AppDatabaseQuery(version, 15).invoke(connection)
        AppDatabaseQuery(version, 16).invoke(connection)
        store.genresCache.insert(connection, providers)
        store.programsCache.insert(connection, channels)
    }
}

/** Settings writes by String argument (17: "channels_icons_version"). */
typealias UuidListener = AppDatabaseQuery

/** The channel icons' version on the icon server; icons of other versions are stale. */
fun app.imagecache.ImageCache.setIconsVersion(version: String) {
    channelsIconsVersion = version
}
