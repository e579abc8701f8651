package app.channels

/** A program download or sync has ended; the progress bar shows completion. */
class DownloadCompleted : SealedEvent()
