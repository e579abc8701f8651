package app.repository

import android.app.Activity
import app.channels.CalendarSyncManager
import work.enqueue.CalendarRepository

object RepositoryUtils {

    /** A program calendar event whose description also lists the tags it was found by. */
    @JvmStatic
    fun addEventWithTags(activity: Activity, title: String, type: Int, description: String?, tagNames: ArrayList<String>) {
        val text = listOfNotNull(description?.takeIf { it.isNotBlank() }, tagNames.joinToString(", ")).joinToString("\n")
        CalendarRepository.addEvent(activity, title, type, text)
    }

    /** The channel bothIds in a comma-separated list (one bothId gives a one-element list). */
    @JvmStatic
    fun parseIds(ids: String): List<String> = ids.split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /** Ids of the premiere programs (isPremier) of these channels, or null when there are none. */
    @JvmStatic
    fun loadPremiereIds(repository: CalendarSyncManager, channelBothIds: List<String>): ArrayList<String>? =
        repository.loadPremiereIds(channelBothIds)
}
