/*
 * Singleton NumberBase subclass whose INSTANCE passes 1 to NumberBase.
 */
package billing.util;

public final class OneSignedValue extends NumberBase {
    public static final OneSignedValue INSTANCE = new OneSignedValue(1);

    public OneSignedValue(int i) {
        super(i);
    }
}
