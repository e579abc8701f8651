package app.tags

/** The category spinner adapter of the tag editor. */
typealias CategoryAdapter = TagCategoryAdapter
