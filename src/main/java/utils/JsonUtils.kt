package utils

import org.json.JSONArray
import org.json.JSONObject

/** The array's elements as JSONObjects, in order; a non-object element throws JSONException. */
fun JSONArray.toJsonObjectList(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
