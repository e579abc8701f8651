/*
 * A DownloadRequest that carries a single ChannelKey in its final source field.
 */
package app.channels;

public final class SourceHolder extends DownloadRequest {
    
    public final app.program.ChannelKey source;

    public SourceHolder(app.program.ChannelKey source) {
        super();
        this.source = source;
    }

    
}
