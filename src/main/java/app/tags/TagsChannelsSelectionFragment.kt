package app.tags

/** The channel choice of the tag being edited (the my/all channels tabs). */
typealias TagsChannelsSelectionFragment = TagsPagerFragment
