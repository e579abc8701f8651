package channels.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import app.permission.SizeChangeListener
import obvirel.TVGuide.R

class SwipeTouchCallback(val onClear: () -> Unit) : ItemTouchHelper.Callback() {

  /** Rows move up and down by drag (the drag starts from their handle); nothing swipes. */
  override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

  override fun isLongPressDragEnabled(): Boolean = false

  /**
   * A row moves only among the rows of its own list (sets or channels of the ConcatAdapter); the
   * list's adapter swaps the two items (SizeChangeListener) and the move is shown at once.
   */
  override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
    val from = viewHolder.bindingAdapterPosition
    val to = target.bindingAdapterPosition
    val list = viewHolder.bindingAdapter
    if (list == null || list !== target.bindingAdapter || list !is SizeChangeListener || from < 0 || to < 0) return false
    list.onSizeChanged(from, to)
    list.notifyItemMoved(from, to)
    return true
  }

  override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

  /**
   * Resets the item view after interaction, then calls onClear once the view is restored.
   */
  override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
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
