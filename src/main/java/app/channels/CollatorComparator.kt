/*
 * Compares two items by name for sorting: the mode decides which type both arguments are cast to,
 * and a regex plus a Collator decide the order of the names.
 */
package app.channels

import app.model.TagCD
import app.model.ChannelDetailEntry
import app.program.NamedItem
import java.text.Collator

class CollatorComparator(
    private val transliterator: Regex,
    private val collator: Collator,
    private val mode: Int
) : (Any?, Any?) -> Int {
    /**
     * Modes 0, 1 and 2 cast to TagCD, ChannelDetailEntry and ChannelDetailEntry, and any other
     * mode casts to NamedItem, so an argument of another type throws ClassCastException.
     */
    override fun invoke(fst: Any?, snd: Any?): Int = when(mode) {
        0 -> {
            val f = fst as TagCD
            val s = snd as TagCD
            compareNames(f.name, s.name)
        }
        1 -> {
            val f = fst as ChannelDetailEntry
            val s = snd as ChannelDetailEntry
            compareNames(f.name, s.name)
        }
        2 -> {
            val f = fst as ChannelDetailEntry
            val s = snd as ChannelDetailEntry
            compareNames(f.name, s.name)
        }
        else -> {
            val f = fst as NamedItem
            val s = snd as NamedItem
            compareNames(f.name, s.name)
        }
    }

    private fun compareNames(a: String, b: String): Int {
        // Each name is cut down to the text left after deleting every regex match, and names whose
        // cut-down forms differ go straight to the collator.
        val tA = transliterator.replace(a, "")
        val tB = transliterator.replace(b, "")
        // When both names transliterate to the same text and both remainders parse as integers,
        // they are ordered numerically. Otherwise the collator decides.
        if (tA == tB) {
            val nA = a.replace(tA, "").toIntOrNull()
            val nB = b.replace(tB, "").toIntOrNull()
            if (nA != null && nB != null) return nA.compareTo(nB)
        }
        return collator.compare(a, b)
    }
}
