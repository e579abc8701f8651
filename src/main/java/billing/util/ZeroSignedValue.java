/*
 * Singleton NumberBase subclass whose INSTANCE passes 0 to NumberBase.
 */
package billing.util;

public final class ZeroSignedValue extends NumberBase {
    public static final ZeroSignedValue INSTANCE = new ZeroSignedValue(0);

    public ZeroSignedValue(int i) {
        super(i);
    }
}
