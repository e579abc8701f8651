package common

import android.content.Context

/** What the remote needs to know of the user's Smart TVs: how many, and of which vendors. */
class TvDeviceScanner(context: Context) {
    private val devices = SmartTVDatabase(context).getAll()

    fun count() = devices.size

    /** The vendor ids ([DeviceInfo.LG], [DeviceInfo.SAMSUNG]) among them, each once, in the order added. */
    fun vendorIds(): List<Int> = devices.map { it.id() }.filter { it > 0 }.distinct()

    /** Reads the list once, when made: nothing left open. */
    fun close() = Unit
}
