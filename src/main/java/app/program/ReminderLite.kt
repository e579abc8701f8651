/*
 * Plain value holder for a reminder's program id, time span, names and channel number.
 */
package app.program

data class ReminderLite(
    val programId: String,
    val start: Long,
    val stop: Long,
    val name: String,
    val subTitle: String?,
    val channelNumber: Int,
    val channelName: String,
)
