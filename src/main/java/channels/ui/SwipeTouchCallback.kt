package channels.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.p0_2
import androidx.recyclerview.widget.r2_2
import app.channels.DispatchLambda
import obvirel.TVGuide.R

class SwipeTouchCallback(val onClear: DispatchLambda) : p0_2() {

  init {
    a = -1
  }

  /**
   * Resets the item view after interaction, then calls onClear once the view is restored.
   */
  override fun e(recyclerView: RecyclerView, viewHolder: r2_2) {
    val view: View = viewHolder.itemView
    // Restore the elevation saved while the item was dragged
    val tag = view.getTag(R.id.item_touch_helper_previous_elevation)
    if (tag is Float) {
      ViewCompat.setElevation(view, tag.toFloat())
    }
    // The tag is cleared so a stale elevation is never restored on a later reset.
    view.setTag(R.id.item_touch_helper_previous_elevation, null)
    view.translationX = 0.0f
    view.translationY = 0.0f
    onClear.invoke()
  }
}
