package channels.ui

import app.program.TagItem

/**
 * SQL pieces of the tag search (ProgramSearchLoader): kind 14 turns a user tag into its match
 * clause on the program table, kind 15 a channel bothId into a quoted literal. Quotes are doubled.
 */
class QueryTransform(private val kind: Int) : (Any?) -> CharSequence {
    override fun invoke(p1: Any?): CharSequence = when (kind) {
        14 -> {
            val tag = (p1 as TagItem).tag
            val like = "like '%" + tag.name.replace("'", "''") + "%'"
            // Type 1 finds a person among the cast; any other type finds the title.
            val columns = if (tag.type == 1) listOf("actors", "altActors", "directors", "altDirectors", "presenters", "altPresenters")
                else listOf("name", "altTitle", "subTitle")
            val parts = mutableListOf(columns.joinToString(" or ", "(", ")") { "$it $like" })
            tag.category?.let { parts += "category = '" + it.replace("'", "''") + "'" }
            // channelsType 0 means every channel; otherwise channelIds lists the channel ids.
            val ids = tag.channelIds?.split(" ")?.filter { it.isNotEmpty() }
            if (tag.channelsType != 0 && !ids.isNullOrEmpty())
                parts += "channelId in (" + ids.joinToString(",") { "'" + it.replace("'", "''") + "'" } + ")"
            parts.joinToString(" and ", "(", ")")
        }
        else -> "'" + (p1 as String).replace("'", "''") + "'"
    }
}
