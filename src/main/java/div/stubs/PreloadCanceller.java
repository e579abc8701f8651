/*
 * A preload reference whose cancel only calls its Companion's a.
 */
package div.stubs;

import com.yandex.div.core.DivPreloader;

public final class PreloadCanceller implements DivPreloader.PreloadReference {
    @Override
    public final void cancel() {
        DivPreloader.PreloadReference.Companion.a();
    }
}
