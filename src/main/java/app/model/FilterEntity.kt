package app.model

/** A time filter (table FilterCD): per weekday a start and a stop hour. */
data class FilterEntity(
    val id: Int,
    var name: String,
    val mondayStart: Int,
    val mondayStop: Int,
    val tuesdayStart: Int,
    val tuesdayStop: Int,
    val wednesdayStart: Int,
    val wednesdayStop: Int,
    val thursdayStart: Int,
    val thursdayStop: Int,
    val fridayStart: Int,
    val fridayStop: Int,
    val saturdayStart: Int,
    val saturdayStop: Int,
    val sundayStart: Int,
    val sundayStop: Int
)
