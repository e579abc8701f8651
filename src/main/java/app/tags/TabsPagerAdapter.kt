package app.tags

/** The tabbed pages of a screen (kind 1: RepeatFragment, kind 2: the channels editor). */
typealias TabsPagerAdapter = TagsPagerAdapter
