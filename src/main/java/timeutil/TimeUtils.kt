package timeutil

import dates.shiftByHours
import java.util.Date

/** Time arithmetic of the program lists. */
object TimeUtils {
    /** [millis] moved by [hours] hours. */
    @JvmStatic
    fun offset(hours: Int, millis: Long): Long = shiftByHours(hours, Date(millis))
}
