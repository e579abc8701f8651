package app.events

/** Sent to the application's event channel when a program sync has downloaded every changed week. */
class ChannelSyncFinishedEvent
