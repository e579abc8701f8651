/*
 * Sorts JSONObjects in ascending order of their Int "i" field. Any other element type throws
 * ClassCastException.
 */
package app.permission

import org.json.JSONObject
import java.util.Comparator

class JsonIndexComparator : Comparator<Any> {

    override fun compare(lhs: Any?, rhs: Any?) =
        compareValues((lhs as JSONObject)["i"] as Int, (rhs as JSONObject)["i"] as Int)
}
