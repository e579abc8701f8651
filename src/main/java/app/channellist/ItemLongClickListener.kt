package app.channellist

import android.view.View

class ItemLongClickListener(val kind: Int, val interactionViewHolder: Any) : View.OnLongClickListener {
    /**
     * Kind 0 expects a ChannelViewHolder, kind 1 a SetViewHolder, and others a Function1; a
     * mismatch throws. Kinds 0 and 1 always consume the long click, even when nothing is bound.
     */
    override fun onLongClick(v: View): Boolean = when (kind) {
        0 -> {
            (interactionViewHolder as ChannelViewHolder).run {
                channelKey?.let { longClick(itemView, it) }
            }
            true
        }

        1 -> {
            (interactionViewHolder as SetViewHolder).run {
                boundItem?.let { longClick(itemView, it) }
            }
            true
        }

        else -> {
            // The DivKit long-click branch R8 merged here: no app code builds this kind.
            false
        }
    }
}
