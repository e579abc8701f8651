/*
 * CacheTask subtype carrying one immutable long timestamp set at construction.
 */
package app.imagecache;

public final class TimestampKey extends CacheTask {
    public final long timestamp;

    public TimestampKey(long timestamp) {
        this.timestamp = timestamp;
    }
}
