/*
 * Gives each FilterEntity weekday start and stop field a numbered alias, so hours can be picked by
 * day number; each property reads and writes straight through to its field and holds nothing
 * itself.
 */
package app.model

// Hours of a time filter by weekday number, 1 = Monday .. 7 = Sunday (the hour picker's "day").
var FilterEntity.day1Start: Int get() = mondayStart; set(v) { mondayStart = v }
/**
 * Setters change the entity in place, as FilterEntity's fields are var; copy the entity first to
 * keep the original.
 */
var FilterEntity.day1Stop: Int get() = mondayStop; set(v) { mondayStop = v }
var FilterEntity.day2Start: Int get() = tuesdayStart; set(v) { tuesdayStart = v }
var FilterEntity.day2Stop: Int get() = tuesdayStop; set(v) { tuesdayStop = v }
var FilterEntity.day3Start: Int get() = wednesdayStart; set(v) { wednesdayStart = v }
var FilterEntity.day3Stop: Int get() = wednesdayStop; set(v) { wednesdayStop = v }
var FilterEntity.day4Start: Int get() = thursdayStart; set(v) { thursdayStart = v }
var FilterEntity.day4Stop: Int get() = thursdayStop; set(v) { thursdayStop = v }
var FilterEntity.day5Start: Int get() = fridayStart; set(v) { fridayStart = v }
var FilterEntity.day5Stop: Int get() = fridayStop; set(v) { fridayStop = v }
var FilterEntity.day6Start: Int get() = saturdayStart; set(v) { saturdayStart = v }
var FilterEntity.day6Stop: Int get() = saturdayStop; set(v) { saturdayStop = v }
/**
 * There is no day0: Sunday is 7.
 */
var FilterEntity.day7Start: Int get() = sundayStart; set(v) { sundayStart = v }
var FilterEntity.day7Stop: Int get() = sundayStop; set(v) { sundayStop = v }
