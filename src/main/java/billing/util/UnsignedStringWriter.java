/*
 * Overrides four h0 hooks to render byte, int, long and short values as unsigned decimal text,
 * handing the string to k when unsigned is true and to i otherwise.
 */
package billing.util;

import com.android.billingclient.api.a0_2;
import com.android.billingclient.api.h0;

public final class UnsignedStringWriter extends h0 {
    public final boolean unsigned;

    public UnsignedStringWriter(a0_2 output, boolean z) {
        super(output);
        this.unsigned = z;
    }

    @Override
    public final void d(byte b) {
        // Masking removes sign extension, so byte -1 becomes "255".
        String valueOf = String.valueOf(b & 255);
        if (this.unsigned) {
            k(valueOf);
        } else {
            i(valueOf);
        }
    }

    @Override
    public final void f(int i) {
        // For example, -1 becomes "4294967295"; the long hook below gives "18446744073709551615".
        String unsignedString = Integer.toUnsignedString(i);
        if (this.unsigned) {
            k(unsignedString);
        } else {
            i(unsignedString);
        }
    }

    @Override
    public final void h(long j) {
        String unsignedString = Long.toUnsignedString(j);
        if (this.unsigned) {
            k(unsignedString);
        } else {
            i(unsignedString);
        }
    }

    @Override
    public final void j(short s) {
        // Short -1 masks to 65535.
        String valueOf = String.valueOf(s & 65535);
        if (this.unsigned) {
            k(valueOf);
        } else {
            i(valueOf);
        }
    }
}
