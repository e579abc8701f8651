/*
 * CheckBox that can tint its button from the current theme. A four-entry color list is built on
 * first use from the activated, on-surface and surface colors, then reused.
 * setUseMaterialThemeColors applies that list or clears the tint.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;

import obvirel.TVGuide.R;

public final class ThemedCheckBox extends AppCompatCheckBox {
    /**
     * Four state sets, where a negative entry matches a view that is not in that state. The tint
     * colors follow the same order.
     */
    public static final int[][] STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public boolean useMaterialThemeColors;
    public ColorStateList themeTintList;

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built only once, so later theme changes do not reach the cached list.
        if (themeTintList == null) {
            int[] colors = new int[STATES.length];
            int colorActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            // layer draws the second color over colorSurface at the given alpha: the activated
            // color at full strength for the first state, on-surface at 0.54 for the second, and
            // 0.38 for the last two.
            colors[0] = MaterialColors.layer(colorSurface, colorActivated, 1.0f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            themeTintList = new ColorStateList(STATES, colors);
        }
        return themeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies only when the flag was set and the button has no tint list.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useThemeColors) {
        // The flag is stored even when false, and false passes null to setButtonTintList.
        useMaterialThemeColors = useThemeColors;
        if (useThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
