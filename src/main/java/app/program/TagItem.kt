package app.program

import app.model.TagCD

/** A user tag (keyword rule) as the search and suggestion lists show it. */
class TagItem(val tag: TagCD) {
    val name: String get() = tag.name
}
