/*
 * Empty final class, so it relies wholly on the interface's default methods.
 */
package div.stubs;

import com.yandex.div.core.Div2ImageStubProvider;

public final class StubImageProvider implements Div2ImageStubProvider { }
