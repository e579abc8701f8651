package app.channels

/** A program-download state: ProgressEvent, SealedEventA, SealedEventB or SealedEventC. */
abstract class SealedEvent
