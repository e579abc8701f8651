package app.calendar

import app.settings.KeywordRule
import com.zalnotix.tvguide.legacy.ChannelsSetExt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes legacy channel sets and tags in the backup layout that CalendarSyncManager.importUserData
 * reads ("user_channels" and "user_tags").
 */
object CalendarHelper {
    fun channelsToJson(sets: List<ChannelsSetExt>): JSONArray {
        val array = JSONArray()
        for (set in sets) {
            val channels = JSONArray()
            for (channel in set.channels) {
                channels.put(
                    JSONObject()
                        .put("channelId", channel.channelId)
                        .put("baseName", channel.baseName)
                        .put("name", channel.name)
                        .put("number", channel.number)
                        .put("timeShift", channel.timeShift)
                        // A channel that copies none is written as JSON null, so the key is still
                        // there for the reader's getString.
                        .put("copyChannelId", channel.copyChannelId ?: JSONObject.NULL)
                        .put("order", channel.order),
                )
            }
            array.put(JSONObject().put("name", set.name).put("channels", channels))
        }
        return array
    }

    fun tagsToJson(tags: List<KeywordRule>): JSONArray {
        val array = JSONArray()
        for (tag in tags) {
            val rules = JSONObject().put("1", tag.exclusive).put("2", tag.onTime).put("3", tag.all)
            array.put(
                JSONObject()
                    .put("keyWord", tag.keyWord)
                    .put("isActive", tag.isActive)
                    .put("isCase", tag.isCase)
                    .put("keyWords", JSONArray(tag.keyWords))
                    .put("channels", JSONArray(tag.channels))
                    .put("rules", rules),
            )
        }
        return array
    }
}
