package app.tags

/** The tag switch of a tag list row: the command that sets a tag's active flag. */
typealias TagUpdate = app.commands.ToggleTagCommand
