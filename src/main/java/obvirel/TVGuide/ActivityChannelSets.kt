/*
 * Shows the user's channel sets in a list and lets them create, rename, copy and open sets, or
 * import channels from other sources. ChannelSetsViewModel holds the list and the currently
 * selected set. Its setsLiveData feeds an observer that diffs the new list against the adapter's
 * list before swapping it in. The selection drives the dialogs: each button or menu path selects a
 * set, or clears the selection, before showing a dialog, and onSetName reads that selection to
 * choose between creating and renaming. Every child activity is started with request code 1, so
 * returning from any of them reloads the sets.
 */
package obvirel.TVGuide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import viewmodel.ChannelSetsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.BaseActivity
import common.ChannelDbHelper
import common.HelpDialogFragment
import common.RecyclerAdapterBase
import common.SetActionDialog
import common.SetNameDialog
import data.createChannelSet
import databinding.ActivityChannelSetsBinding
import model.ChannelSetItem

class ActivityChannelSets : BaseActivity() {
    private lateinit var binding: ActivityChannelSetsBinding
    private lateinit var viewModel: ChannelSetsViewModel

    /**
     * Renames the selected set to its name plus a space and the copy_string resource; with no
     * selection it does nothing.
     */
    fun copySelectedSetName() {
        val set = viewModel.selectedSet
        if (set != null) {
            viewModel.updateSetName(set.id, set.name + " " + getString(R.string.copy_string))
        }
    }

    fun resetSelectedSet() {
        viewModel.clearSelection()
    }

    /**
     * Called with the name entered in SetNameDialog. The set-name button clears the selection
     * before showing the dialog, so that path creates a set; the More action selects a set first,
     * so that path renames it.
     */
    fun onSetName(name: String) {
        if (viewModel.selectedSet == null) {
            // No set selected: create a new one and open it
            lifecycleScope.launch {
                // The database work runs on the IO dispatcher, and the helper is opened and closed
                // inside the block. Only the new set's id comes back to the main thread.
                val setId = withContext(Dispatchers.IO) {
                    val dbHelper = ChannelDbHelper(applicationContext)
                    val result = createChannelSet(dbHelper, name)
                    dbHelper.closeDatabase()
                    return@withContext result
                }
                val intent = Intent(this@ActivityChannelSets, ActivityChannels::class.java)
                intent.putExtra("set_name_extra", name)
                intent.putExtra("set_id_extra", setId)
                // Request code 1 makes onActivityResult reload the list, so the new set appears
                // after the user returns.
                startActivityForResult(intent, 1)
            }
        } else {
            viewModel.renameSelectedSet(name)
        }
    }

    fun showEditSetDialog() {
        val set = viewModel.selectedSet
        // The dialog is prefilled with the selected set's name, or gets null when nothing is
        // selected.
        SetNameDialog(set?.name).show(supportFragmentManager, "SetNameDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 triggers a reload whatever the resultCode is, including a cancelled child
        // activity.
        when (requestCode) {
            1 -> {
                viewModel.reloadSets()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChannelSetsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar()

        val adapter = ChannelSetsAdapter(this).apply {
            // The set is selected before the action dialog opens, so later dialog callbacks act on
            // this set.
            onMore = { set, _ ->
                viewModel.selectSet(set)
                SetActionDialog().show(supportFragmentManager, "SetActionDialog")
            }
            // The position given to setOnOpen is used as an index into the adapter's data list.
            setOnOpen { pos ->
                val set = data[pos]
                val intent = Intent(this@ActivityChannelSets, ActivityChannels::class.java)
                intent.putExtra("set_name_extra", set.name)
                intent.putExtra("set_id_extra", set.id)
                startActivityForResult(intent, 1)
            }
        }
        binding.recyclerView.apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(this@ActivityChannelSets)
            itemAnimator = DefaultItemAnimator()
        }
        viewModel = ViewModelProvider(this).get(ChannelSetsViewModel::class.java)
        viewModel.setsLiveData.observe(this) { data ->
            val diff = DiffUtil.calculateDiff(Diff(adapter.data, data))
            adapter.data.clear()
            adapter.data.addAll(data)
            diff.dispatchUpdatesTo(adapter)
        }
        binding.setNameButton.setOnClickListener {
            viewModel.selectSet(null)
            SetNameDialog().show(supportFragmentManager, "SetNameDialog")
        }
        binding.smartTvButton.setOnClickListener {
            startActivityForResult(Intent(this, ChannelsFromSmartTVActivity::class.java), 1)
        }
        binding.m3uButton.setOnClickListener {
            startActivityForResult(Intent(this, ChannelsFromM3UActivity::class.java), 1)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.channel_sets, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.helpMenuItem -> {
                HelpDialogFragment.newInstance(R.xml.channels_help)
                        .show(supportFragmentManager, "HelpDialog")
            }
            R.id.sendViaBluetooth -> {
                startActivityForResult(Intent(this, ChannelsBTTransferActivity::class.java), 1)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    class ChannelSetsAdapter(context: Context) : RecyclerAdapterBase<ChannelSetsAdapter.ChannelSetViewHolder>() {
        /**
         * The format string is read once from the context; each row fills it with the set's
         * channel count.
         */
        private val formatString = context.getString(R.string.channels_sets_selected_channels_format)

        /**
         * Owned by the adapter but replaced in place by the activity's LiveData observer.
         */
        val data = ArrayList<ChannelSetItem>()

        /**
         * Must be assigned before any More button is clicked; otherwise the lateinit access
         * throws.
         */
        lateinit var onMore: (ChannelSetItem, View) -> Unit

        class ChannelSetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView1: TextView =
                    itemView.findViewById(R.id.textView1)
            val textView2: TextView =
                    itemView.findViewById(R.id.textView2)
            val moreButton: ImageButton =
                    itemView.findViewById(R.id.moreButton)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ChannelSetViewHolder, position: Int) {
            val set = data[position]
            holder.textView1.text = set.name
            holder.textView2.text = String.format(formatString, set.count)
        }

        // The button's tag holds the item view, used to find the adapter position
        private val moreClickListener = View.OnClickListener { view ->
            val view2 = view.getTag(R.id.moreButton)
            // The click is dropped if the tag is not a View or if positionOf gives null.
            if (view2 is View) {
                val pos = positionOf(view2)
                if (pos != null) {
                    onMore(data[pos], view)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelSetViewHolder {
            val vh = ChannelSetViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.channels_set_cardview, parent, false))
            // Each holder stores its own item view in the button's tag, which lets one shared
            // listener find which row was clicked.
            vh.moreButton.setTag(R.id.moreButton, vh.itemView)
            vh.moreButton.setOnClickListener(moreClickListener)
            return setupViewHolder(vh)
        }
    }

    /**
     * Items match by id, and their contents match by name and count. A null list counts as empty,
     * and getOrNull turns an out-of-range index into null rather than throwing.
     */
    private class Diff(private val oldData: List<ChannelSetItem>?, private val newData: List<ChannelSetItem>?) : DiffUtil.Callback() {

        override fun areContentsTheSame(oldpos: Int, newpos: Int): Boolean {
            return oldData?.getOrNull(oldpos)?.name == newData?.getOrNull(newpos)?.name
                    && oldData?.getOrNull(oldpos)?.count == newData?.getOrNull(newpos)?.count
        }

        override fun areItemsTheSame(oldpos: Int, newpos: Int): Boolean {
            if (oldData?.getOrNull(oldpos)?.id == newData?.getOrNull(newpos)?.id) {
                return true
            }
            return false
        }

        override fun getNewListSize(): Int {
            return newData?.size ?: 0
        }

        override fun getOldListSize(): Int {
            return oldData?.size ?: 0
        }

    }
}
