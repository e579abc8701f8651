package app.net

import java.net.URL

/** The text at [url], null on failure (Http.readText under ChannelSyncJob2's name). */
fun readTextFromUrl(url: URL): String? = Http.readText(url)
