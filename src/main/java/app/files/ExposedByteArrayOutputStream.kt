package app.files

import java.io.ByteArrayOutputStream

/**
 * Subclass of [ByteArrayOutputStream] that exposes its internal buffer.
 *
 * @property buffer: The internal buffer.
 */
class ExposedByteArrayOutputStream(size: Int) : ByteArrayOutputStream(size) {
    /**
     * Returns the live array, not a copy; only the first size() bytes hold written data.
     */
    val buffer : ByteArray
        get() = buf
}
