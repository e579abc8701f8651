package billing.util;

/**
 * Base of the constant value holders (ZeroSignedValue, OneSignedValue, ZeroUnsignedValue,
 * OneUnsignedValue): keeps the value each one is built with.
 */
public abstract class NumberBase {
    public final int value;

    public NumberBase(int value) {
        this.value = value;
    }
}
