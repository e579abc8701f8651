package app.model

/** A widget colour button: group label, item label and the preference key of its colour. */
typealias ColorItem = Triple<String, String, String>

/** The preference key that stores the colour. */
val ColorItem.key: String get() = third
