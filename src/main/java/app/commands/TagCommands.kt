package app.commands

import app.model.TagCD

/** Stores a new or edited tag (the tag editor's save). */
class SaveTagCommand(val tag: TagCD)

/** Turns a tag on or off (the switch of a matched tag). */
class ToggleTagCommand(val tag: TagCD, val isActive: Boolean)
