package app.imagecache

/**
 * A task for the image cache actors: an image load (AsyncImageTarget) or a cache prune
 * (TimestampKey).
 */
abstract class CacheTask
