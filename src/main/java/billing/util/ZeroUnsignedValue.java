/*
 * Separate singleton type whose INSTANCE also passes 0 to NumberBase.
 */
package billing.util;

public final class ZeroUnsignedValue extends NumberBase {
    public static final ZeroUnsignedValue INSTANCE = new ZeroUnsignedValue(0);

    public ZeroUnsignedValue(int i) {
        super(i);
    }
}
