/*
 * Empty final class, so it relies wholly on the interface's default methods.
 */
package div.stubs;

import com.yandex.div.core.DivCustomViewFactory;

public final class StubCustomViewFactory implements DivCustomViewFactory { }
