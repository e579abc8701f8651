package app.permission;

import android.os.Build;

public abstract class PendingIntentFlags {

    public static final int FLAG_PRIMARY;

    public static final int FLAG_SECONDARY;

    public static final int FLAG_TERTIARY;

    // From API 31 on, each set also carries an explicit mutability flag.
    static {
        // Read once at class load; below API 31, FLAG_PRIMARY and FLAG_SECONDARY are equal.
        int i = Build.VERSION.SDK_INT;
        FLAG_PRIMARY = i >= 31 ? 201326592 : 134217728;
        FLAG_SECONDARY = i >= 31 ? 167772160 : 134217728;
        FLAG_TERTIARY = i >= 31 ? 603979776 : 536870912;
    }
}
