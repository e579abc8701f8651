package app.channels;

/**
 * A full program download request: visible forces every server week to be fetched, animated
 * limits it to weeks already stored (background runs), onClick runs when the download has ended.
 */
public final class ToggleAction extends app.channels.DownloadRequest {
    
    public final boolean visible;
    public final boolean animated;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onClick;

    public ToggleAction(boolean visible, boolean animated, kotlin.jvm.functions.Function0<kotlin.Unit> onClick) {
        super();
        this.visible = visible;
        this.animated = animated;
        this.onClick = onClick;
    }

    
}
