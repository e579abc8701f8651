/*
 * Describes a tag with its name, type, activity flag, optional category and channel filters, and
 * uuid; identity rests solely on uuid.
 */
package app.model

class TagCD(
    val name: String,
    val type: Int,
    val isActive: Boolean,
    val category: String?,
    val channelsType: Int,
    val channelIds: String?,
    val specify: String?,
    val uuid: String
) {

    /**
     * Tags with the same uuid are equal even if every other field differs.
     */
    override fun equals(other: Any?): Boolean {
        return other is TagCD && this.uuid == other.uuid
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    override fun toString(): String {
        return "TagCD(name=$name, type=$type, isActive=$isActive, category=$category, channelsType=$channelsType," +
                " channelIds=$channelIds, specify=$specify, uuid=$uuid)"
    }
}
