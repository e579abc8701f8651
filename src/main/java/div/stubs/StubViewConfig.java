/*
 * Empty final class, so it relies wholly on the interface's default methods.
 */
package div.stubs;

import com.yandex.div.core.DivViewConfig;

public final class StubViewConfig implements DivViewConfig { }
