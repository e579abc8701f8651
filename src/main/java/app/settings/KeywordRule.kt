package app.settings

/**
 * A tag of the legacy app: a keyword with its alternative keywords and channel ids; exclusive,
 * onTime and all are its rule flags "1", "2" and "3".
 */
class KeywordRule(
    val id: Int,
    val keyWord: String,
    val isActive: Boolean,
    val isCase: Boolean,
    val keyWords: List<String>,
    val channels: List<String>,
    val exclusive: Boolean,
    val onTime: Boolean,
    val all: Boolean,
)
