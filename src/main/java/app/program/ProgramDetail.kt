package app.program

import app.common.RepositoryUtils
import app.model.ProgramEntry
import java.net.URL
import java.text.SimpleDateFormat
import org.json.JSONArray

class ProgramDetail(prog: ProgramEntry) : Program(prog) {
    val channelTitle = prog.channelTitle
    val title2 = prog.title2
    val description = prog.description

    var personsJson: String? = null
    var persons: ArrayList<Person>? = null
    var directorsJson: String? = null
    var directors: ArrayList<Person>? = null
    var actorsJson: String? = null
    var actors: ArrayList<Person>? = null

    val genre = prog.genre
    val ageRating = prog.ageRating
    val category2 = prog.category2
    val rating = prog.rating
    val duration = prog.duration
    val subtitle2 = prog.subtitle2

    var urlsJson: String? = null
    var urls: ArrayList<URL>? = null

    val dateLabel2: String
    val header: String?

    init {
        // The raw JSON is kept next to the parsed list.
        if (prog.persons != null) {
            personsJson = prog.persons
            // Each object must have "n" as a string, otherwise get or the cast throws. "p" and
            // "kp" become null when missing or not strings.
            persons =
                ArrayList(RepositoryUtils.jsonObjects(JSONArray(prog.persons)).map { ps -> Person(ps.get("n") as String, ps.opt("p") as? String, ps.opt("kp") as? String) })
        }

        if (prog.directors != null) {
            directorsJson = prog.directors
            directors =
                ArrayList(RepositoryUtils.jsonObjects(JSONArray(prog.directors)).map { ps -> Person(ps.get("n") as String, ps.opt("p") as? String, ps.opt("kp") as? String) })
        }

        if (prog.actors != null) {
            actorsJson = prog.actors
            actors =
                ArrayList(RepositoryUtils.jsonObjects(JSONArray(prog.actors)).map { ps -> Person(ps.get("n") as String, ps.opt("p") as? String, ps.opt("kp") as? String) })
        }

        if (prog.urls != null) {
            urlsJson = prog.urls
            // "u" is required, and a malformed address makes the URL constructor throw.
            urls =
                ArrayList(RepositoryUtils.jsonObjects(JSONArray(prog.urls)).map { ps -> URL(ps.get("u") as String) })
        }

        // "EE" gives the short weekday, unlike the full weekday in Program.dateLabel. The default
        // locale applies.
        val simpleDateFormat = SimpleDateFormat("EE, dd MMMM")

        dateLabel2 = buildString {
            append(simpleDateFormat.format(start))

            // At most one prefix is inserted. The checks are tried in this order, and the prefix
            // goes before the formatted date.
            if (com.google.android.gms.internal.auth.l_2.A(start)) {
                insert(0, "Сегодня, ")
            } else if (com.google.android.gms.internal.auth.l_2.D(start)) {
                insert(0, "Вчера, ")
            } else if (com.google.android.gms.internal.auth.l_2.B(start)) {
                insert(0, "Завтра, ")
            }
        }

        // Joins whichever of title2 and subtitle2 are non-null with three spaces, so "A" and "B"
        // give "A   B". It is null when both are null.
        header = listOfNotNull(title2, subtitle2)
            .map { it }
            .takeIf { it.isNotEmpty() }
            ?.joinToString("   ")
    }

    /**
     * Returns null when no directors were parsed.
     */
    fun directorNames() : String? {
        return directors?.map { p-> p.name }?.joinToString(", ")
    }
}
