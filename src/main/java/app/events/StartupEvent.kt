package app.events

/** Sent once to the application's event channel when the main process starts. */
class StartupEvent
