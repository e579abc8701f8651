package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.m0_2;
import androidx.core.widget.c_2;

import obvirel.TVGuide.R;

public final class ThemedCheckBox extends m0_2 {
    /**
     * Rows pair the two states in all four combinations. Row i takes colors[i], and ColorStateList
     * uses the first row that matches.
     */
    public static final int[][] STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public boolean useMaterialThemeColors;
    public ColorStateList themeTintList;

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Built on first use and then reused from themeTintList, so the theme colors are read only
     * once per view.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeTintList == null) {
            int[] colors = new int[STATES.length];
            int colorActivated = androidx.appcompat.app.a_2.t(this, R.attr.colorControlActivated);
            int colorOnSurface = androidx.appcompat.app.a_2.t(this, R.attr.colorOnSurface);
            int colorSurface = androidx.appcompat.app.a_2.t(this, R.attr.colorSurface);
            colors[0] = androidx.appcompat.app.a_2.B(1.0f, colorSurface, colorActivated);
            colors[1] = androidx.appcompat.app.a_2.B(0.54f, colorSurface, colorOnSurface);
            colors[2] = androidx.appcompat.app.a_2.B(0.38f, colorSurface, colorOnSurface);
            // Rows 2 and 3 get the same value, so in those two combinations the second state
            // changes nothing.
            colors[3] = androidx.appcompat.app.a_2.B(0.38f, colorSurface, colorOnSurface);
            themeTintList = new ColorStateList(STATES, colors);
        }
        return themeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies only when the flag was set and c_2.a(this) gives null.
        if (useMaterialThemeColors && c_2.a(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useThemeColors) {
        // The flag is stored even when false, and false passes null to c_2.c.
        useMaterialThemeColors = useThemeColors;
        if (useThemeColors) {
            c_2.c(this, getMaterialThemeColorsTintList());
        } else {
            c_2.c(this, null);
        }
    }
}
