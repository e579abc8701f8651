/*
 * Dispatches a two-argument suspend call by caseId. Case 2 filters TagItems by name; case 0, case
 * 1 and every other id wrap both arguments, in the order given, in a Pair, differing only in the
 * types the arguments are cast to.
 */
package app.channels

import app.program.TagItem

class ProgramListCoroutine(private val caseId: Int) {

    suspend operator fun invoke(first: Any?, second: Any?): Any? {
        return when (caseId) {
            0 -> pairListAndQuery(first as List<*>?, second as String?)
            1 -> pairQueryAndList(first as String?, second as List<*>?)
            2 -> filterByQuery(first as String?, second as List<TagItem>)
            else -> pairItems(first as List<*>?, second as List<*>?)
        }
    }

    fun filterByQuery(query: String?, items: List<TagItem>): List<TagItem> {
        // A null query throws at !!, and a blank one returns an empty list rather than every item.
        if (query!!.isBlank()) return emptyList<TagItem>()
        val words = query.trim()
        // Whole-name match, case-insensitive after trimming both sides: " News " matches "news"
        // but not "News 24".
        return items.filter {
            it.name.trim().equals(words, ignoreCase = true)
        }
    }

    fun pairItems(first: List<*>?, second: List<*>?): Pair<List<*>?, List<*>?> {
        return Pair(first, second)
    }

    fun pairQueryAndList(query: String?, items: List<*>?): Pair<String?, List<*>?> {
        return Pair<String?, List<*>?>(query, items)
    }

    fun pairListAndQuery(items: List<*>?, query: String?): Pair<List<*>?, String?> {
        return Pair<List<*>?, String?>(items, query)
    }
}
