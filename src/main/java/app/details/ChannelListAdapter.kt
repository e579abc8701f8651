/*
 * Backs a RecyclerView with one of two row kinds, fixed by `mode` when the adapter is built: mode
 * 0 shows person rows, and mode 1 shows channel rows with add and delete buttons. Both modes keep
 * their rows in `items`, which `updateItems` replaces, and `onCreateViewHolder` and
 * `onBindViewHolder` read the shared constructor fields differently for each mode. In mode 0,
 * binding adds each started photo load to the list kept in `extraHolderSource`. It also applies
 * the optional text-size offset kept in `thirdCallback`. In mode 1, both fields are handed to
 * every channel view holder as click actions.
 */
package app.details

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.channellist.AllChannelViewHolder
import app.channellist.PersonViewHolder
import app.imagecache.AsyncImageTarget
import app.imagecache.ImageCache
import app.program.Channel
import app.program.Person
import app.ui.adapters.ChannelDiffCallback

/**
 * In mode 0 [extraHolderSource] collects the started image tasks and [thirdCallback] holds the
 * text size offset; in mode 1 both are callbacks passed to the view holders.
 */
class ChannelListAdapter
/**
 * Callers never pick `mode` directly; they get it from the public constructors, which also give
 * each mode the right kind of extra fields.
 */
private constructor(
  val mode: Int,
  val imageCache: ImageCache,
  val clickListener: (Any?) -> Unit,
  val extraHolderSource: Any?,
  var thirdCallback: Any?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Mode 0 starts with an empty task list and no size offset, so names use the default size
    // until `thirdCallback` is set.
    constructor(
        clickListener: (Any?) -> Unit,
        imageCache: ImageCache,
    ) : this(0, imageCache, clickListener, ArrayList<Any?>(), null)

    constructor(
        imageCache: ImageCache,
        clickListener: (Any?) -> Unit,
        extraHolderSource: (Any?) -> Unit,
        thirdCallback: (Any?) -> Unit,
    ) : this(1, imageCache, clickListener, extraHolderSource, thirdCallback)

  // When the row's Channel has a null uuid, the delete action does nothing.
  companion object {
    /**
     * The catalog list with named row actions (ChannelsFragment): add and listing get the row's
     * Channel, delete the uuid of the set's own row of it.
     */
    operator fun invoke(
      imageCache: ImageCache,
      onClickAdd: (Channel) -> Unit,
      onClickDelete: (String) -> Unit,
      onClickListing: (Channel) -> Unit,
    ) = ChannelListAdapter(imageCache, { onClickAdd(it as Channel) }, { (it as Channel).uuid?.let(onClickDelete) }, { onClickListing(it as Channel) })
  }

  val items = ArrayList<Any?>()

  /** Mode 0: the image loads started for the person rows, cancelled with the page's view. */
  @Suppress("UNCHECKED_CAST")
  val tasks: ArrayList<AsyncImageTarget?> get() = extraHolderSource as ArrayList<AsyncImageTarget?>

    // Uses a DiffUtil diff only when both the old and the new list have rows. Otherwise it
    // replaces the rows and redraws everything. The diff is computed while `items` still holds the
    // old rows. The rows are replaced before `dispatchUpdatesTo`, so the counts the RecyclerView
    // reads already match the new list.
    fun updateItems(newData: List<Any?>) {
    if (items.isNotEmpty() && newData.isNotEmpty()) {
      val cb = ChannelDiffCallback(items, newData, 0)
      val result = DiffUtil.calculateDiff(cb)
      items.clear()
      items.addAll(newData)
      result.dispatchUpdatesTo(this)
    } else {
      items.clear()
      items.addAll(newData)
      notifyDataSetChanged()
    }
  }

  override fun getItemCount() = items.size

  // The casts rely on `mode` matching both the holder type built by `onCreateViewHolder` and the
  // row type in `items`.
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      when (mode) {
          0 -> {
              val holder = holder as PersonViewHolder
              val person = items[position] as Person
              val size = thirdCallback as Int?
              val nameView = holder.nameView

              // The holder remembers the last offset in `colorValue`, so the text size is only set
              // again when the offset differs. For example, an offset of 2 gives 16 dip, and a
              // null offset gives the plain 14.
              if (size != holder.colorValue) {
                  holder.colorValue = size
                  // The plain `textSize` setter uses scaled-pixel units, unlike the dip units used
                  // in the branch with an offset.
                  if (size == null) nameView.textSize = 14.0f
                  else {
                      val value = 14.0f + size.toFloat()
                      nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value)
                  }
              }

              holder.personItem = person
              var name = person.name
              // Puts the part after the first space on a second line
              val index = name.indexOf(" ")
              // For example, "Ann Lee Smith" becomes "Ann" on the first line and "Lee Smith" on
              // the second. A name with no space stays on one line.
              if (index >= 0) {
                  val start = name.substring(0, index)
                  val end = name.substring(index +1)
                  name = start + "\n" + end
              }
              nameView.text = name
              val photoUrl = person.photoUrl
              // Each load is recorded so the page can cancel it later. Without a photo, any
              // earlier load left on the recycled holder is cancelled and its image is cleared, so
              // a previous person's photo cannot remain.
              if (photoUrl != null) {
                  imageCache.loadImage(holder.imageView, photoUrl)
                  (extraHolderSource as ArrayList<Any?>).add(holder.imageView.imageTaskActor)
              } else {
                  holder.imageView.imageTaskActor?.cancel()
                  holder.imageView.setImageDrawable(null)
              }
          }
          else -> {
              holder as AllChannelViewHolder
              val channel = items[position] as Channel
              holder.boundItem = channel

              imageCache.loadChannelIcon(holder.icon, channel.id)
              holder.nameView.text = channel.label ?: channel.name
              // Exactly one of the two buttons is visible. A hidden channel offers delete, and any
              // other channel offers add.
              if (channel.hidden) {
                  holder.addButton.visibility = View.GONE
                  holder.deleteButton.visibility = View.VISIBLE
              } else {
                  holder.addButton.visibility = View.VISIBLE
                  holder.deleteButton.visibility = View.GONE
              }
          }
      }
  }

  // `viewType` is ignored, so the holder kind depends only on `mode`.
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return when (mode) {
      0-> {
          PersonViewHolder(parent,clickListener)
      }
      else-> {
          AllChannelViewHolder(parent, clickListener, extraHolderSource as (Any?) -> Unit, thirdCallback as (Any?) -> Unit)
      }
      }
  }
}
