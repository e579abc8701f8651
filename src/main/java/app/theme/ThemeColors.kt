package app.theme

import android.content.Context
import app.util.createSurfaceOverlay

/** Theme surface colours by elevation step (the same overlay DateViewHolder uses). */
object ThemeColors {
    @JvmStatic fun getColor(context: Context, elevation: Int): Int = createSurfaceOverlay(context, elevation)
}
