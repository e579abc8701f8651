/*
 * A SealedEvent carrying one int, progress, with value equality: two events with equal progress
 * are equal and hash alike, and ProgressEvent(40) prints as Progress(progress=40).
 */
package app.channels;

public final class ProgressEvent extends app.channels.SealedEvent {
    
    public final int progress;

    public ProgressEvent(int progress) {
        super();
        this.progress = progress;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj)
            return true;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof app.channels.ProgressEvent))
            return false;
        app.channels.ProgressEvent other = (ProgressEvent) obj;
        if (progress != other.progress)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(progress);
    }

    @Override
    public java.lang.String toString() {
        return "Progress(progress=" + progress + ')';
    }
}
