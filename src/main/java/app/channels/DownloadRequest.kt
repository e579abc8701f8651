package app.channels

/**
 * A request to ProgramUpdater's download actor (updateRequests): ToggleAction for a full download,
 * SourceHolder for one channel.
 */
abstract class DownloadRequest
