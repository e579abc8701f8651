/*
 * Target pairing an ImageViewAsync with a channel name, passed to AsyncImageTarget.
 */
package app.imagecache;

import com.zalnotix.tvguide.imagecache.ImageViewAsync;

public final class LogoTarget extends AsyncImageTarget {
    public LogoTarget(ImageViewAsync view, String channelName) {
        super(view, channelName);
    }
}
