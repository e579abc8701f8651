/*
 * Persists AuthState as one UTF-8 JSON object in the DataStore file auth.json. readFrom parses the
 * bytes into the five fields, writeTo writes them back, and auth() hands out the one DataStore
 * bound to the application context. String fields that are null go out and come back as JSON null.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import java.io.InputStream
import java.io.OutputStream
import org.json.JSONException
import org.json.JSONObject

/**
 * The flags the program-data server sends in programs.ver (ProgramUpdater.fetchChangedWeeks):
 * `alsdmgp`, `alsdmrs`, `rtgp`, `rtrs` and `prmd`.
 */
data class AuthState(
    val defaultGR: String? = null,
    val geoReversed: String? = null,
    val r: Boolean = false,
    val er: Boolean = false,
    val serverMarker: String? = null,
)

/** Stored as one JSON object; a file that does not parse is reported as corrupt. */
object AuthStateSerializer : Serializer<AuthState> {
    /**
     * DataStore uses this while auth.json does not exist yet: all strings are null and both flags
     * are false.
     */
    override val defaultValue = AuthState()

    override suspend fun readFrom(input: InputStream): AuthState = try {
        val json = JSONObject(input.readBytes().toString(Charsets.UTF_8))
        // isNull is true both for a missing key and for a JSON null, so either gives null rather
        // than optString's fallback text; optBoolean gives false for a missing flag.
        AuthState(
            defaultGR = json.optString("defaultGR").takeUnless { json.isNull("defaultGR") },
            geoReversed = json.optString("geoReversed").takeUnless { json.isNull("geoReversed") },
            r = json.optBoolean("r"),
            er = json.optBoolean("er"),
            serverMarker = json.optString("serverMarker").takeUnless { json.isNull("serverMarker") },
        )
    } catch (e: JSONException) {
        // No corruption handler is passed to the dataStore delegate, so this exception makes the
        // read fail.
        throw CorruptionException("Cannot read auth state", e)
    }

    override suspend fun writeTo(t: AuthState, output: OutputStream) {
        val json = JSONObject()
            .put("defaultGR", t.defaultGR ?: JSONObject.NULL)
            .put("geoReversed", t.geoReversed ?: JSONObject.NULL)
            .put("r", t.r)
            .put("er", t.er)
            .put("serverMarker", t.serverMarker ?: JSONObject.NULL)
        output.write(json.toString().toByteArray(Charsets.UTF_8))
    }
}

/**
 * The delegate keeps one instance per file. auth() reaches it through applicationContext, so every
 * caller shares that instance; DataStore does not allow two active instances on the same file.
 */
private val Context.authStore: DataStore<AuthState> by dataStore("auth.json", AuthStateSerializer)

/** The application's one auth DataStore. */
fun Context.auth(): DataStore<AuthState> = applicationContext.authStore
