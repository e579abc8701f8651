package app.events

/**
 * Sent to the application's event channel by a program sync once programs of removed channels and
 * expired programs are deleted, before the new weeks are downloaded.
 */
class ChannelsUpdatedEvent
