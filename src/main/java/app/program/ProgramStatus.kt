package app.program

/** How a program or date row shows in a list: plain, or with the "early" / "hide" label. */
enum class ProgramStatus {
    NONE,
    OPEN,
    HIDE,
}
