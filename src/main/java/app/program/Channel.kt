package app.program

import app.model.ChannelDetailEntry

class Channel(id: String, name: String) : NamedItem(id, name) {
    var number: Int? = null
    var hidden: Boolean = false
    var label: String? = null

    /** The uuid of the current set's own row of this channel, when the set holds it (what its delete removes). */
    var uuid: String? = null

    constructor(channelServer: ChannelDetailEntry, channelLabel: String?) : this(
        channelServer.id,
        channelServer.name,
    ) {
        if (channelLabel != null) {
            val spec = channelServer.providers

            if (spec != null) {
                // Reads the number after "<label>_". For example, spec "hd_12,4" with label "hd"
                // gives "12,4", so the number is 12.
                val indexSepIndex = spec
                    .substringAfter(channelLabel, "")
                    .takeIf { it.startsWith("_") }
                    ?.drop(1)
                    ?.split(",")
                    ?.firstOrNull()
                    ?.toIntOrNull()

                // If the label is absent, no "_" follows it, or the text is not an integer, number
                // stays null.
                if (indexSepIndex != null) {
                    number = indexSepIndex
                }
            }
        }
    }
}
