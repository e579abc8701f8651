package app.category

import android.content.Context
import obvirel.TVGuide.R

/**
 * Category colours, icons and names of programs. Built by ServiceFactory kind 8; its members come
 * with the adapters and filters that read them.
 */
class CategoryHelper {
    /** Colour of each category by key, from the theme (load). */
    val colors = HashMap<String, Int>()

    /** Icon drawable of each category by key. */
    val icons = HashMap<String, Int>()

    /** Reads the category colours of the context's theme; a missing attribute gives no colour. */
    fun load(context: Context) {
        colors.clear()
        icons.clear()
        for ((key, attr) in colorAttrs) {
            val a = context.theme.obtainStyledAttributes(intArrayOf(attr))
            if (a.hasValue(0)) colors[key] = a.getColor(0, 0)
            a.recycle()
        }
        icons.putAll(iconRes)
    }

    companion object {
        /** Category key (a program's category) to its shown name. */
        val names: Map<String, String> = linkedMapOf("m" to "Фильм")

        private val colorAttrs = mapOf("m" to R.attr.cat_m_color)
        private val iconRes = mapOf("m" to R.drawable.category_movie)
    }
}
