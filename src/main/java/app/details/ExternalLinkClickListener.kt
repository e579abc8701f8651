/*
 * Opens a film or person page by id, with the page chosen by linkType. Film and person links try
 * the app scheme first and fall back to the web address.
 */
package app.details

import android.view.View
import app.permission.AppUtils

class ExternalLinkClickListener(
    val id: String,
    val linkType: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (linkType) {
            TYPE_KINOPOISK -> {
                AppUtils.openUrlWithFallback(
                    view.context,
                    "kp://filmDetail/$id",
                    "https://www.kinopoisk.ru/film/$id"
                )
            }

            // This link opens as a plain URL with no fallback.
            TYPE_IMDB -> {
                AppUtils.openUrl(view.context, "http://www.imdb.com/title/$id")
            }

            else -> {
                // Any linkType other than 0 or 1, not only TYPE_KINOPOISK_PERSON, opens a person
                // page.
                AppUtils.openUrlWithFallback(
                    view.context,
                    "kp://peopleDetail/$id",
                    "https://www.kinopoisk.ru/name/$id"
                )
            }
        }
    }

    companion object {
        const val TYPE_KINOPOISK = 0
        const val TYPE_IMDB = 1
        const val TYPE_KINOPOISK_PERSON = 2
    }
}
