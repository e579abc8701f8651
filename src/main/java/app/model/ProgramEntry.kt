package app.model

/**
 * One program of the guide (table Program). id is "<channelId>_<shiftH>_<startMs>_<stopMs>",
 * channelBothId is "<channelId>_<timeshift>"; start and stop are epoch milliseconds. The text
 * fields actors, directors, presenters (and their alt* forms) and images hold JSON arrays.
 */
data class ProgramEntry(
    val id: String,
    val name: String,
    val start: Long,
    val stop: Long,
    val channelId: String,
    val timeshift: Int,
    val channelBothId: String,
    val week: String,
    val version: Int,
    val actors: String?,
    val age: String?,
    val altActors: String?,
    val altDirectors: String?,
    val altTitle: String?,
    val category: String?,
    val country: String?,
    val desc: String?,
    val directors: String?,
    val genres: String?,
    val images: String?,
    val imdbRating: String?,
    val imdbURL: String?,
    val isLive: Boolean,
    val isPremier: Boolean,
    val kpRating: String?,
    val kpURL: String?,
    val subTitle: String?,
    val year: String?,
    val presenters: String?,
    val altPresenters: String?
)
