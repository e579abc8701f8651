/*
 * Target pairing an ImageViewAsync with a URL, passed to AsyncImageTarget.
 */
package app.imagecache;

import com.zalnotix.tvguide.imagecache.ImageViewAsync;

public final class ListImageTarget extends AsyncImageTarget {
    public ListImageTarget(ImageViewAsync view, String url) {
        super(view, url);
    }
}
