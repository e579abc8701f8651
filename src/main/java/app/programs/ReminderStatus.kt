package app.programs

/** Status of a program-list load: a list was found, nothing found, or nothing left after the filters. */
enum class ReminderStatus {
    READY,
    NOT_FOUND,
    NOT_FOUND_FILTERED,
}
