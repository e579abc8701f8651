/*
 * Returns a new result on each get call, chosen by mode: 0 calls DivKitConfiguration.Builder.a(),
 * and any other value calls DivKitHistogramsModule.b().
 */
package div.stubs;

import com.yandex.div.core.DivKitConfiguration;
import com.yandex.div.core.dagger.DivKitHistogramsModule;

public final class ConfigSupplier implements inject.InstanceProvider {
    public final int mode;

    public ConfigSupplier(int i) {
        this.mode = i;
    }

    @Override
    public final Object get() {
        switch (mode) {
            case 0:
                return DivKitConfiguration.Builder.a();
            default:
                return DivKitHistogramsModule.b();
        }
    }
}
