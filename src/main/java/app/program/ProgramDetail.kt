/*
 * Extends Program with detail fields from the same ProgramEntry. At construction it parses the
 * presenters, directors, actors and images JSON arrays into Person and URL lists and keeps each
 * raw string alongside. Each list stays null when its source string is null. It also builds a
 * short-weekday date label and a header.
 */
package app.program

import app.model.ProgramEntry
import dates.isToday
import dates.isTomorrow
import dates.isYesterday
import java.net.URL
import java.text.SimpleDateFormat
import org.json.JSONArray
import utils.toJsonObjectList

class ProgramDetail(prog: ProgramEntry) : Program(prog) {
    val channelTitle = prog.age
    val title2 = prog.country
    val description = prog.genres

    var personsJson: String? = null
    var persons: ArrayList<Person>? = null
    var directorsJson: String? = null
    var directors: ArrayList<Person>? = null
    var actorsJson: String? = null
    var actors: ArrayList<Person>? = null

    val genre = prog.desc
    val ageRating = prog.imdbRating
    val category2 = prog.imdbURL
    val rating = prog.kpRating
    val duration = prog.kpURL
    val subtitle2 = prog.year

    var urlsJson: String? = null
    var urls: ArrayList<URL>? = null

    val dateLabel2: String
    val header: String?

    init {
        if (prog.presenters != null) {
            personsJson = prog.presenters
            // Each element must carry a string "n", otherwise construction throws; "p" and "kp"
            // are optional and become null when they are absent or not strings.
            persons =
                ArrayList(JSONArray(prog.presenters).toJsonObjectList().map { ps -> Person(ps.get("n") as String, ps.opt("p") as? String, ps.opt("kp") as? String) })
        }

        if (prog.directors != null) {
            directorsJson = prog.directors
            directors =
                ArrayList(JSONArray(prog.directors).toJsonObjectList().map { ps -> Person(ps.get("n") as String, ps.opt("p") as? String, ps.opt("kp") as? String) })
        }

        if (prog.actors != null) {
            actorsJson = prog.actors
            actors =
                ArrayList(JSONArray(prog.actors).toJsonObjectList().map { ps -> Person(ps.get("n") as String, ps.opt("p") as? String, ps.opt("kp") as? String) })
        }

        if (prog.images != null) {
            urlsJson = prog.images
            // Each image object's "u" string becomes a java.net.URL, whose constructor throws on a
            // malformed address.
            urls =
                ArrayList(JSONArray(prog.images).toJsonObjectList().map { ps -> URL(ps.get("u") as String) })
        }

        // EE gives the short weekday name, unlike the full name used in Program.dateLabel.
        val simpleDateFormat = SimpleDateFormat("EE, dd MMMM")

        dateLabel2 = buildString {
            append(simpleDateFormat.format(start))

            if (isToday(start)) {
                insert(0, "Сегодня, ")
            } else if (isYesterday(start)) {
                insert(0, "Вчера, ")
            } else if (isTomorrow(start)) {
                insert(0, "Завтра, ")
            }
        }

        // Joins the non-null values of title2 and subtitle2 with three spaces, such as "A   B";
        // when both are null, header is null rather than empty.
        header = listOfNotNull(title2, subtitle2)
            .map { it }
            .takeIf { it.isNotEmpty() }
            ?.joinToString("   ")
    }

    /**
     * Null when directors was never parsed; an empty array gives an empty string.
     */
    fun directorNames() : String? {
        return directors?.map { p-> p.name }?.joinToString(", ")
    }
}
