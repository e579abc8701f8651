/*
 * Orders reminders by the channel number before ". ". Numbered channels come first in numeric
 * order, so "2. A" precedes "10. B", and unnumbered names follow by string comparison.
 */
package obvirel.TVGuide

import app.model.ReminderCD as Reminder

class TitleOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val key1 = (o1 as Reminder).channelName.substringBefore(". ").let { it.toIntOrNull() ?: it }
        val key2 = (o2 as Reminder).channelName.substringBefore(". ").let { it.toIntOrNull() ?: it }
        return when {
            key1 is Int && key2 !is Int -> -1
            key1 !is Int && key2 is Int -> 1
            else -> compareValues(key1, key2)
        }
    }
}
