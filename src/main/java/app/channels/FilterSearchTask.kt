/*
 * Filters channels against a free-text query by cleaning the query, building a case-insensitive
 * pattern that matches its characters in order, and testing that pattern against candidate names
 * and labels. A source channel is kept when a matching candidate shares its id, when its altName
 * matches, or when its number starts with the query's leading digits. Candidates claimed by a kept
 * channel drop out, and the rest are returned beside the channels. A null or emptied query returns
 * only the extras.
 */
package app.channels

import app.model.ChannelDetailEntry
import app.model.ChannelEntity
import app.program.Channel
import app.program.ChannelProgram
import channels.ui.SearchChannelsContainer
import java.util.regex.Pattern

class FilterSearchTask(
  private val settings: ChannelsSearchController,
) : suspend (String?, List<ChannelEntity>, List<ChannelDetailEntry>, List<Any>) -> SearchChannelsContainer {
  override suspend fun invoke(
    queryText: String?,
    sourceItems: List<ChannelEntity>,
    candidates: List<ChannelDetailEntry>,
    extras: List<Any>,
  ): SearchChannelsContainer {
    // Keeps letters, digits and characters in stripCharsWithHash, so "ch 5!" becomes "ch5" if
    // neither the space nor '!' is listed.
    val sanitizedQueryText: String? = queryText?.filter {
      Character.isLetterOrDigit(it) || it in settings.stripCharsWithHash
    }

    // A query that is empty after cleaning is treated like no query at all.
    if (sanitizedQueryText != null && sanitizedQueryText.length != 0) {
      // Leading digits of the query, matched against channel numbers
      val digitsCount = StringBuilder()
      for (ch in sanitizedQueryText) {
        if (!Character.isDigit(ch)) {
          break
        }

        digitsCount.append(ch)
      }

      val numberPrefix: String?
      if (digitsCount.isBlank()) {
        numberPrefix = null
      } else {
        numberPrefix = digitsCount.toString()
      }

      // Every query character in order, with anything allowed in between
      val regexQuery = StringBuilder(".*")
      for (ch in sanitizedQueryText) {
        // Characters listed in stripChars get a backslash before them in the pattern.
        if (ch in settings.stripChars) {
          regexQuery.append("\\")
        }

        regexQuery.append("$ch.*")
      }

      // For example, query "ab" builds ".*a.*b.*", which matches "xAyB".
      val pattern: Pattern = Pattern.compile(regexQuery.toString(), Pattern.CASE_INSENSITIVE)
      val matchingCandidates = candidates.filter { entry ->
        if (pattern.matcher(entry.name).matches()) {
          true
        } else {
          val label = entry.label
          label != null && pattern.matcher(label).matches()
        }
      }

      // This is a mutable copy, so each matching candidate is consumed at most once, by the first
      // channel with its id.
      val filteredCandidates = ArrayList(matchingCandidates)
      val result = ArrayList<ChannelEntity>()
      for (channel in sourceItems) {
        val match = filteredCandidates.firstOrNull { it.id == channel.id }
        if (match != null) {
          result.add(channel)
          filteredCandidates.remove(match)
        } else {
          val altName = channel.altName
          if (altName != null && pattern.matcher(altName).matches()) {
            result.add(channel)
          } else if (numberPrefix != null && channel.number.toString().startsWith(numberPrefix)) {
            result.add(channel)
          }
        }
      }

      return SearchChannelsContainer(
        sanitizedQueryText,
        result.map { ChannelProgram(it) },
        filteredCandidates.map { Channel(it, null) },
        extras,
      )
    } else {
      return SearchChannelsContainer(suggestions = extras)
    }
  }
}
