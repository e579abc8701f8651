/*
 * Wraps a char array, kept by reference so later writes show through, as a CharSequence whose
 * length is count, which also caps subSequence and toString.
 */
package billing.util;

public final class CharArraySequence implements CharSequence {
    public final char[] chars;
    public int count;

    public CharArraySequence(char[] cArr) {
        this.chars = cArr;
        this.count = cArr.length;
    }

    @Override
    public final char charAt(int i) {
        return this.chars[i];
    }

    @Override
    public final int length() {
        return this.count;
    }

    @Override
    public final CharSequence subSequence(int i, int i2) {
        // Only the end is clamped: with count 3, subSequence(1, 10) yields chars 1 and 2; charAt
        // checks array bounds, not count.
        int min = Math.min(i2, this.count);
        return kotlin.text.StringsKt.concatToString(this.chars, i, min);
    }

    @Override
    public final String toString() {
        char[] cArr = this.chars;
        int i = this.count;
        return kotlin.text.StringsKt.concatToString(cArr, 0, Math.min(i, i));
    }
}
