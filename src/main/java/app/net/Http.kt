package app.net

import java.net.URL

/**
 * Plain HTTP GETs for the program, channel and image servers. A failed request gives null.
 */
object Http {
    /** The body as UTF-8 text, or null when the request fails. */
    @JvmStatic
    fun readText(url: URL): String? = download(url)?.toString(Charsets.UTF_8)

    /** The body's bytes, or null when the request fails. */
    @JvmStatic
    fun download(url: URL): ByteArray? = try {
        url.openStream().use { it.readBytes() }
    } catch (_: Exception) {
        null
    }
}
