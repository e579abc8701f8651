/*
 * Separate singleton type whose INSTANCE also passes 1 to NumberBase.
 */
package billing.util;

public final class OneUnsignedValue extends NumberBase {
    public static final OneUnsignedValue INSTANCE = new OneUnsignedValue(1);

    public OneUnsignedValue(int i) {
        super(i);
    }
}
