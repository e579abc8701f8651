package app.model

/** A (week, channel) pair that has programs stored. */
data class ProgramWeekPair(
    val week: String,
    val channelBothId: String
) {
    val key: String get() = channelBothId
}
