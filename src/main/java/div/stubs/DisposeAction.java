/*
 * A Disposable whose close only calls the static Disposable.C.
 */
package div.stubs;

import com.yandex.div.core.Disposable;

public final class DisposeAction implements Disposable {
    @Override
    public final void close() {
        Disposable.C();
    }
}
