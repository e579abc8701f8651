/*
 * Lists the channel sets in one RecyclerView and handles every action on them: opening, creating,
 * cloning, renaming, deleting and importing. The in-memory list channelsSets is shared by the
 * activity, the loader task and the adapter, and it keeps a fixed shape. The built-in all-channels
 * entry is at 0 and a header is at 1, followed by the user sets and then three button rows, so
 * every new set goes in at size() - 3. LoadChannelsSetsTask fills the list off the main thread.
 * Dialogs and child activities report back through listener callbacks and onActivityResult, which
 * write through ChannelsSetsStorage where needed and then notify the adapter. selectedIndex
 * carries the row being acted on from a click or popup to the later callback.
 */
package obvirel.TVGuide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChannelsSetsActivity extends BaseActivity implements ChannelsSetsDialogListener,
        PopupMenu.OnMenuItemClickListener, RecyclerItemListener
{

    private RecyclerView recyclerView;
    private ChannelsSetsAdapter adapter;
    /**
     * Position in channelsSets of the row last opened or picked from a popup. Deleting, cloning,
     * renaming and the return from ChannelsActivity all read it, and it is saved across
     * recreation. It indexes the list as it stands, so an insert or removal before that row
     * changes which entry it points at.
     */
    private int selectedIndex;
    /**
     * The adapter reads this field directly on every call, so the list restored in onCreate and
     * the list filled in onPostExecute both reach the view.
     */
    private ArrayList<ChannelsSetExtLite> channelsSets = new ArrayList<>();
    /**
     * Kept so that a running load can be cancelled on destroy, or before a fresh load after a
     * Bluetooth transfer.
     */
    private LoadChannelsSetsTask loadTask;

    /**
     * Stores the new set, inserts it just above the three trailing button rows and then opens it.
     * Example: with no user sets the list is [-1, -2, -3, -4, -5], size 5, so index is 2, right
     * below the header. Row 1 is rebound because the visibility of the header's text depends on
     * the list size.
     */
    private void addChannelsSet(ChannelsSetExtLite channelsSet)
    {
        ChannelsSetsStorage storage = new ChannelsSetsStorage(getApplicationContext());
        storage.insert(channelsSet);
        storage.close();
        final int index = channelsSets.size() - 3;
        channelsSets.add(index, channelsSet);
        adapter.notifyItemInserted(index);
        adapter.notifyItemChanged(1);
        // The open is posted to the main thread's queue, so ChannelsActivity is started only after
        // this callback and its adapter notifications have returned.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                openChannelsSet(index);
            }
        });
    }

    /**
     * Handles the overflow button of a user row. The tag holds the set's id, set during binding.
     * It is mapped back to the current position because positions shift as rows are added or
     * removed. A result of -1 means the id was not found, and then no menu is shown.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getTag() != null && view.getTag() instanceof Integer)
            {
                selectedIndex = findIndexById((Integer) view.getTag());
                if (selectedIndex > 0)
                {
                    PopupMenu popupMenu = new PopupMenu(ChannelsSetsActivity.this, view);
                    popupMenu.setOnMenuItemClickListener(ChannelsSetsActivity.this);
                    popupMenu.inflate(R.menu.channels_set_popup_menu);
                    popupMenu.show();
                }
            }
        }
    };

    /**
     * Builds the complete list in the fixed row order on a worker thread and hands it to the main
     * thread. Only the user sets come from ChannelsSetsStorage. The built-in row, the header and
     * the three buttons are created here with negative ids, which the adapter uses as view types.
     */
    private class LoadChannelsSetsTask extends AsyncTask<Object, Void, ArrayList<ChannelsSetExtLite>>
    {
        /**
         * Callers pass the application context; doInBackground uses it for string resources,
         * preferences and storage.
         */
        private Context context;

        public LoadChannelsSetsTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected ArrayList<ChannelsSetExtLite> doInBackground(Object... params)
        {
            ArrayList<ChannelsSetExtLite> array = new ArrayList<>();
            ChannelsSetExtLite defaultSet = new ChannelsSetExtLite(-1, context.getString(R.string.channels_sets_all_channels_title));
            // The state of the built-in row's switch comes from the enable_default_channels
            // preference, which is true when unset.
            defaultSet.setEnabled(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_default_channels", true));
            array.add(defaultSet);
            array.add(new ChannelsSetExtLite(-2, context.getString(R.string.channels_sets_header_user)));
            ChannelsSetsStorage storage = new ChannelsSetsStorage(context);

            // Для встроенного набора показывается общее количество каналов
            defaultSet.setChannelCount(storage.getChannels(context).size());

            // The stored user sets fill positions 2 onward, which keeps the header at 1 and the
            // buttons after them.
            array.addAll(storage.getChannelsSets());
            storage.close();
            array.add(new ChannelsSetExtLite(-3, context.getString(R.string.channels_sets_create_new)));
            array.add(new ChannelsSetExtLite(-4, context.getString(R.string.channels_sets_from_smart_tv)));
            array.add(new ChannelsSetExtLite(-5, context.getString(R.string.channels_sets_from_m3u)));

            return array;
        }

        /**
         * Replaces the contents rather than the list object and rebinds every row. A cancelled
         * task leaves the current list untouched.
         */
        @Override
        protected void onPostExecute(ArrayList<ChannelsSetExtLite> channelsSetExtLites)
        {
            super.onPostExecute(channelsSetExtLites);
            if (!isCancelled())
            {
                channelsSets.clear();
                channelsSets.addAll(channelsSetExtLites);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search by id that starts at 1, so the built-in row at 0 is never matched and 0 is
     * never returned; -1 means not found.
     */
    private int findIndexById(int id)
    {
        int size = channelsSets.size();
        for (int i = 1; i < size; i++)
        {
            if (channelsSets.get(i).getId() == id)
                return i;
        }

        return -1;
    }

    /**
     * Remembers the position so that onActivityResult with request code 1 can refresh that row.
     * The whole set goes to ChannelsActivity as the channels_set_extra parcelable.
     */
    private void openChannelsSet(int channelsSetIndex)
    {
        ChannelsSetExtLite set = channelsSets.get(channelsSetIndex);
        selectedIndex = channelsSetIndex;
        Intent intent = new Intent(ChannelsSetsActivity.this, ChannelsActivity.class);
        intent.putExtra("channels_set_extra", set);
        startActivityForResult(intent, 1);
    }

    /**
     * Клонировать текущий обрабатываемый набор каналов
     */
    public void cloneChannelsSet()
    {
        // The copy gets the source name plus the copy suffix and the id -6, the same id as a newly
        // named set. storage.insert also receives the source set's id as a second argument. Unlike
        // addChannelsSet, this inserts the copy above the buttons but does not open it.
        ChannelsSetExtLite newSet = new ChannelsSetExtLite(-6, channelsSets.get(selectedIndex).getName() +
            getString(R.string.copy_string));
        ChannelsSetsStorage storage = new ChannelsSetsStorage(getApplicationContext());
        storage.insert(newSet, channelsSets.get(selectedIndex).getId());
        storage.close();
        int insertIndex = channelsSets.size() - 3;
        channelsSets.add(insertIndex, newSet);
        adapter.notifyItemInserted(insertIndex);
        adapter.notifyItemChanged(1);
    }

    /**
     * Request code 4 is handled together with the Smart TV import's code 2 in onActivityResult.
     */
    public void openM3uImport()
    {
        Intent intent = new Intent(ChannelsSetsActivity.this, ChannelsFromM3UActivity2.class);
        startActivityForResult(intent, 4);
    }

    /**
     * Returns with request code 2; a RESULT_OK reply carries the imported set.
     */
    public void openSmartTvImport()
    {
        Intent intent = new Intent(ChannelsSetsActivity.this, ChannelsFromSmartTVActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * The entered name comes back through onChannelsSetNameEntered, which creates and opens the
     * set.
     */
    public void showCreateDialog()
    {
        DialogFragment dialog = ChannelsSetCreationDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "ChannelsSetExtCreationDialog");
    }

    @Override
    public void onChannelsSetNameEntered(String name)
    {
        ChannelsSetExtLite channelsSet = new ChannelsSetExtLite(-6, name);
        addChannelsSet(channelsSet);
    }

    /**
     * Changes the list's own set object, so after the update is stored the row at selectedIndex
     * only needs to be rebound.
     */
    @Override
    public void renameChannelsSet(String newName)
    {
        ChannelsSetExtLite channelsSet = channelsSets.get(selectedIndex);
        channelsSet.setName(newName);
        ChannelsSetsStorage storage = new ChannelsSetsStorage(getApplicationContext());
        storage.update(channelsSet);
        storage.close();
        adapter.notifyItemChanged(selectedIndex);
    }

    /**
     * Request codes: 1 is the return from an opened set, 2 the Smart TV import, 3 the Bluetooth
     * transfer and 4 the M3U import.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
            case 2:
            case 4:
                // The imported set arrives as the channels_set_extra parcelable and is only added
                // to the list, at the same size() - 3 slot as a new set. Nothing is written to
                // storage here.
                if (resultCode == Activity.RESULT_OK)
                {
                    ChannelsSetExtLite channelsSet = intent.getParcelableExtra("channels_set_extra");
                    int pos = channelsSets.size() - 3;
                    channelsSets.add(pos, channelsSet);
                    adapter.notifyItemInserted(pos);
                    adapter.notifyItemChanged(1);
                }
                break;
            // Runs for any result code. The name that storage now holds for the set at
            // selectedIndex is read back and replaces the one in memory.
            case 1:
            {
                ChannelsSetExtLite channelsSet = channelsSets.get(selectedIndex);
                ChannelsSetsStorage storage = new ChannelsSetsStorage(getApplicationContext());
                String newName = storage.getChannelsSetName(channelsSet.getId());
                storage.close();
                channelsSet.setName(newName);
                adapter.notifyItemChanged(selectedIndex);
            }
            break;
            // After a Bluetooth transfer the whole list is reloaded. Any load still running is
            // cancelled first, so its result cannot overwrite the new one.
            case 3:
                if (loadTask != null)
                    loadTask.cancel(true);
                loadTask = new LoadChannelsSetsTask(getApplicationContext());
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                break;
        }
    }

    /**
     * A positive id is a user set, and tapping it opens the set. The id -1 is the built-in set,
     * which only shows a warning dialog. The header and button rows (ids -2 to -5) do nothing
     * here, because the buttons have their own listeners.
     */
    @Override
    public void onClick(View v)
    {
        int position = recyclerView.getChildAdapterPosition(v);
        if (channelsSets.get(position).getId() > 0)
            openChannelsSet(position);
        else if (channelsSets.get(position).getId() == -1)
        {
            DialogFragment dialog = ChannelsSetDefaultWarningDialog.newInstance();
            dialog.show(getSupportFragmentManager(), "ChannelsSetDefaultWarningDialog");
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        return false;
    }

    /**
     * The adapter is attached before any data exists, so the list shows nothing until the saved
     * state or the loader fills channelsSets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channels_sets_activity);
        setupToolbar(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelsSetsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // After recreation the position and the list come back from the bundle, which avoids a
        // reload. If the list was empty when saved, its key is absent and the load below runs.
        if (savedInstanceState != null)
        {
            selectedIndex = savedInstanceState.getInt("currentSet");
            if (savedInstanceState.containsKey("channelsSetExtLites"))
                channelsSets = savedInstanceState.getParcelableArrayList("channelsSetExtLites");
        }

        if (channelsSets.isEmpty())
        {
            loadTask = new LoadChannelsSetsTask(getApplicationContext());
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.channels_set_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Acts on selectedIndex, which popupClickListener set just before the menu appeared. Delete
     * and rename go through dialogs that report back through the listener methods, while clone
     * runs at once.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (selectedIndex < 0)
            return false;
        DialogFragment dialog;

        switch (item.getItemId())
        {
            case R.id.deleteChannelSet:
                dialog = DeleteChannelsSetDialog.newInstance(channelsSets.get(selectedIndex).getName());
                dialog.show(getSupportFragmentManager(), "deleteDialog");
                break;
            case R.id.cloneChannelSet:
                cloneChannelsSet();
                break;
            case R.id.renameChannelSet:
                dialog = RenameChannelsSetDialog.newInstance(channelsSets.get(selectedIndex).getName());
                dialog.show(getSupportFragmentManager(), "ChannelsSetExtEditDialog");
                break;

            default:
                return false;
        }

        return false;
    }

    /**
     * The Bluetooth item starts ChannelsBTTransferActivity with request code 3, and its return
     * triggers a full reload in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.helpMenuItem:
                DialogFragment helpDialog = HelpDialog.newInstance(R.xml.channels_sets_help);
                helpDialog.show(getSupportFragmentManager(), "HelpDialog");
                return true;
            case R.id.sendViaBluetooth:
                Intent intent = new Intent(this, ChannelsBTTransferActivity.class);
                startActivityForResult(intent, 3);
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The list is saved only when non-empty; onCreate treats a missing key as a reason to load
     * from storage.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("currentSet", selectedIndex);
        if (!channelsSets.isEmpty())
            outState.putParcelableArrayList("channelsSetExtLites", channelsSets);
    }

    /**
     * Removes the row at selectedIndex first and deletes the removed object from storage. It then
     * notifies the removal and rebinds the header at 1, whose text reappears when the list falls
     * back to five rows. The is_after_edit_channels_2 preference is set to true after every
     * deletion.
     */
    @Override
    public void deleteChannelsSet()
    {
        ChannelsSetExtLite channelsSet = channelsSets.remove(selectedIndex);
        ChannelsSetsStorage storage = new ChannelsSetsStorage(getApplicationContext());
        storage.delete(channelsSet);
        storage.close();
        adapter.notifyItemRemoved(selectedIndex);
        adapter.notifyItemChanged(1);
        obvirel.TVGuide.prefs.PreferenceUtils.getPreferences(this).edit()
            .putBoolean("is_after_edit_channels_2", true).apply();
    }

    /**
     * Adapter over the outer channelsSets. View types are the entry ids, with every positive id
     * folded into type 1.
     */
    public class ChannelsSetsAdapter extends RecyclerView.Adapter
    {

        /**
         * Format for a user set's subtitle, filled with its getChannelCount().
         */
        private String channelsFormat = getString(R.string.channels_sets_selected_channels_format);
        private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChannelsSetsActivity.this);

        ChannelsSetsAdapter()
        {
        }

        @Override
        public int getItemCount()
        {
            return channelsSets.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            switch (viewType)
            {
                case -1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_set_built_in_view, parent, false);
                    return new BuiltInViewHolder(view);
                case -3:
                case -4:
                case -5:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_set_button, parent, false);
                    return new ButtonViewHolder(view);
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_set_user_view, parent, false);
                    return new UserSetViewHolder(view);
                case -2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_set_divider, parent, false);
                    return new DividerViewHolder(view);
            }

            return null;
        }

        /**
         * Example: ids 17 and 42 both give type 1, while -4 stays -4 and selects the button
         * layout.
         */
        @Override
        public int getItemViewType(int position)
        {
            // Служебные элементы имеют отрицательный id, все пользовательские наборы - один тип
            int id = channelsSets.get(position).getId();

            if (id > 0)
                id = 1;

            return id;
        }

        /**
         * Each branch checks the holder's class before casting and returns without binding on a
         * mismatch.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            switch (getItemViewType(position))
            {
                case -1:
                {
                    if (!(holder instanceof BuiltInViewHolder))
                        return;

                    BuiltInViewHolder builtInViewHolder = (BuiltInViewHolder) holder;
                    // Reads entry 0 directly, which relies on the built-in set always being first.
                    final ChannelsSetExtLite set = channelsSets.get(0);
                    String title = String.format(getString(R.string.channels_sets_all_channels_format),
                            set.getName(), set.getChannelCount());
                    builtInViewHolder.titleView.setText(title);
                    // The old listener is removed before setChecked, so rebinding a recycled view
                    // does not fire it and rewrite the preferences.
                    builtInViewHolder.toggleSwitch.setOnCheckedChangeListener(null);
                    builtInViewHolder.toggleSwitch.setChecked(set.isEnabled());
                    builtInViewHolder.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            set.setEnabled(isChecked);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("enable_default_channels", isChecked);
                            // Switching on sets is_after_edit_channels, and switching off sets
                            // is_after_edit_channels_2. The flag not chosen keeps its previous
                            // value.
                            editor.putBoolean(isChecked ? "is_after_edit_channels" : "is_after_edit_channels_2", true);
                            editor.apply();
                        }
                    });
                    builtInViewHolder.rootView.setOnClickListener(ChannelsSetsActivity.this);
                    break;
                }
                case 1:
                {
                    if (!(holder instanceof UserSetViewHolder))
                        return;

                    UserSetViewHolder userSetViewHolder = (UserSetViewHolder) holder;
                    ChannelsSetExtLite set = channelsSets.get(position);
                    userSetViewHolder.titleView.setText(set.getName());
                    userSetViewHolder.subtitleView.setText(String.format(channelsFormat, set.getChannelCount()));
                    // The tag holds the id rather than the position, so popupClickListener can
                    // still find the row after positions shift.
                    userSetViewHolder.moreButton.setTag(set.getId());
                    userSetViewHolder.moreButton.setOnClickListener(popupClickListener);
                    userSetViewHolder.rootView.setOnClickListener(ChannelsSetsActivity.this);
                    break;
                }

                case -3:
                {
                    if (!(holder instanceof ButtonViewHolder))
                        return;

                    ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
                    buttonHolder.button.setText(R.string.channels_sets_create_new);
                    buttonHolder.button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            showCreateDialog();
                        }
                    });

                    break;
                }

                case -4:
                {
                    if (!(holder instanceof ButtonViewHolder))
                        return;

                    ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
                    buttonHolder.button.setText(R.string.channels_sets_from_smart_tv);
                    buttonHolder.button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            openSmartTvImport();
                        }
                    });
                    break;
                }

                case -5:
                {
                    if (!(holder instanceof ButtonViewHolder))
                        return;

                    ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
                    buttonHolder.button.setText(R.string.channels_sets_from_m3u);
                    buttonHolder.button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            openM3uImport();
                        }
                    });

                    break;
                }

                case -2:
                {
                    if (holder instanceof DividerViewHolder)
                    {
                        DividerViewHolder dividerHolder = (DividerViewHolder) holder;
                        // The header text shows only with exactly five rows, which means the
                        // built-in row, the header and three buttons with no user sets. Any user
                        // set hides it.
                        dividerHolder.textView.setVisibility(channelsSets.size() != 5 ? View.GONE : View.VISIBLE);
                    }

                    break;
                }
            }
        }

        class UserSetViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * rootView is the whole row, so a tap anywhere on it reaches the activity's onClick.
             */
            public View rootView;
            TextView titleView;
            TextView subtitleView;
            ImageButton moreButton;

            UserSetViewHolder(View view)
            {
                super(view);
                rootView = view;
                titleView = (TextView) view.findViewById(R.id.textView1);
                subtitleView = (TextView) view.findViewById(R.id.textView2);
                moreButton = (ImageButton) view.findViewById(R.id.moreButton);
            }
        }

        class BuiltInViewHolder extends RecyclerView.ViewHolder
        {
            public View rootView;
            TextView titleView;
            Switch toggleSwitch;

            BuiltInViewHolder(View view)
            {
                super(view);
                rootView = view;
                titleView = (TextView) view.findViewById(R.id.textView1);
                toggleSwitch = (Switch) view.findViewById(R.id.switch1);
            }
        }

        class ButtonViewHolder extends RecyclerView.ViewHolder
        {
            public Button button;

            ButtonViewHolder(View view)
            {
                super(view);
                button = (Button) view.findViewById(R.id.button1);
            }
        }

        class DividerViewHolder extends RecyclerView.ViewHolder
        {
            public TextView textView;

            DividerViewHolder(View view)
            {
                super(view);
                textView = (TextView) view.findViewById(R.id.textView2);
            }
        }
    }
}
