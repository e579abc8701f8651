package app.model

/** A time filter (table FilterCD): per weekday a start and a stop hour. */
data class FilterEntity(
    val id: Int,
    var name: String,
    var mondayStart: Int,
    var mondayStop: Int,
    var tuesdayStart: Int,
    var tuesdayStop: Int,
    var wednesdayStart: Int,
    var wednesdayStop: Int,
    var thursdayStart: Int,
    var thursdayStop: Int,
    var fridayStart: Int,
    var fridayStop: Int,
    var saturdayStart: Int,
    var saturdayStop: Int,
    var sundayStart: Int,
    var sundayStop: Int
)
