package app.channels

import app.model.ChannelDetailEntry
import app.model.ChannelEntity

/**
 * The characters a channel search (FilterSearchTask) keeps besides letters and digits: [stripChars]
 * also occur in channel names ("Fox+", "Матч!", "Россия-1") and are matched literally (escaped in
 * the pattern); [stripCharsWithHash] adds '#', which needs no escaping.
 */
class ChannelsSearchController(
    val stripChars: Set<Char> = setOf('+', '!', '-', '.', '&'),
    val stripCharsWithHash: Set<Char> = stripChars + '#',
)

/** The catalogue channel's other names, matched like its name. */
val ChannelDetailEntry.label: String? get() = altNames

/** The name the user gave a channel of a set, if any. */
val ChannelEntity.altName: String? get() = userName
