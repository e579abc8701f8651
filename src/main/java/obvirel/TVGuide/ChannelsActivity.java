/*
 * Shows one channel set's channels in three tabs and lets the user sort, renumber, add, remove,
 * hide, duplicate and search them. A background loader reads the set's channels, all channels and
 * hidden channels from ChannelsSetsStorage and makes the lists share channel objects;
 * onLoadFinished stores them and tells the fragments. Fragments read the "visible" lists through
 * getters. These point at the full lists until a search swaps in filtered lists, and collapsing
 * the search or clearing the query swaps them back. Each edit writes to storage, updates the
 * in-memory lists and then calls an adapter notify method, which reaches every fragment that
 * implements ChannelsListener. Order positions are saved in onPause.
 */
package obvirel.TVGuide;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

import obvirel.TVGuide.preferences.AppPreferences;

public class ChannelsActivity
        extends BaseActivity
        implements
        LoaderManager.LoaderCallbacks<ArrayList<ArrayList<ChannelExt>>>,
        ChannelsSortDialog.Listener,
        ChannelSettingsListener {

    private ViewPager viewPager;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * True between expansion and collapse of the search action view; isSearchQueryNonEmpty reads
     * searchView only when this is set.
     */
    private boolean searchActive = false;

    /**
     * Taken from the intent's channels set; stamped on every channel added to the set.
     */
    private int channelsSetId;
    /**
     * Full lists, filled from indices 0, 1 and 2 of the loader result; null until onLoadFinished
     * runs, which the sort methods and saveChannelOrder check for.
     */
    private ArrayList<ChannelExt> selectedChannels;
    private ArrayList<ChannelExt> favoriteChannels;
    private ArrayList<ChannelExt> hiddenChannels;

    /**
     * Lists handed to fragments. While no search filters them they are the very same objects as
     * the full lists, and the reference comparisons in resetVisibleLists, addChannel and
     * removeChannel rely on that.
     */
    private ArrayList<ChannelExt> visibleChannels;
    private ArrayList<ChannelExt> visibleFavorites;
    private ArrayList<ChannelExt> visibleHidden;

    private ChannelPagerAdapter pagerAdapter;

    /**
     * Set from outside through setAvailableChannels and may still be null, which the search task
     * allows for.
     */
    private ArrayList<ChannelExt> availableChannels;
    private ArrayList<ChannelExt> visibleAvailable;

    /**
     * Most recent search; cancelled before another starts so an older result cannot overwrite a
     * newer one.
     */
    private SearchListener.SearchTask searchTask;

    /**
     * Index into visibleChannels of the channel whose settings dialog was opened; kept in the
     * saved state so applyChannelSettings and duplicateChannel find the same row after recreation.
     */
    private int currentChannelPosition;

    /**
     * Callbacks through which the adapter reports list changes; fragments not implementing it are
     * skipped.
     */
    interface ChannelsListener {
        void onChannelsLoaded();
        void onDataSetChanged();
        void onChannelsSorted();
        void onChannelsRenumbered();
        void onChannelInserted(int position);
        void onChannelsSelectionChanged();
        void onChannelRemoved(int position);
        void onChannelsChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channels_activity);
        setupToolbar(true, false);

        // The intent must carry "channels_set_extra"; the set's id keys the loader and its name
        // becomes the title.
        ChannelsSetExtLite channelsSet = getIntent().getParcelableExtra("channels_set_extra");
        channelsSetId = channelsSet.getId();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(channelsSet.getName());

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        Bundle extras = new Bundle();
        extras.putInt("channelsSetId", channelsSetId);

        // Loader id 0 with the set id in the arguments; initLoader reuses an existing loader with
        // this id after a configuration change instead of starting a new query.
        getLoaderManager().initLoader(0, extras, this);
        if (savedInstanceState != null) {
            currentChannelPosition = savedInstanceState.getInt("currentChannel", 0);
        }
    }

    @Override
    public Loader<ArrayList<ArrayList<ChannelExt>>> onCreateLoader(int id, Bundle args) {
        return new ChannelsLoader(this, args.getInt("channelsSetId"));
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ArrayList<ChannelExt>>> loader, ArrayList<ArrayList<ChannelExt>> data) {
        // Order matches buildResult, so the second list, which the loader fills with all channels,
        // is stored as favoriteChannels.
        selectedChannels = data.get(0);
        favoriteChannels = data.get(1);
        hiddenChannels = data.get(2);

        // No search runs yet, so the visible lists are the full lists themselves.
        visibleChannels = selectedChannels;
        visibleFavorites = favoriteChannels;
        visibleHidden = hiddenChannels;
        // Only fragments the adapter has already created get this callback.
        pagerAdapter.notifyChannelsLoaded();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ArrayList<ChannelExt>>> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.channels_activity_menu, menu);

        searchMenuItem = menu.findItem(R.id.searchChannel);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(getString(R.string.find_channel));
        searchView.setOnQueryTextListener(new SearchListener(searchView));

        // Both callbacks return true so the search view really expands and collapses.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchActive = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing restores the full lists before the flag drops, so fragments refresh
                // with the unfiltered data.
                resetVisibleLists();
                searchActive = false;
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Compares references, not contents, and notifies once only if a list was swapped. Collapsing
     * search when no query ever ran therefore refreshes nothing; after a search that filtered
     * visibleChannels, one swap sets hasChanges and one refresh follows.
     */
    private void resetVisibleLists() {
        boolean hasChanges = false;
        if (visibleChannels != selectedChannels) {
            visibleChannels = selectedChannels;
            hasChanges = true;
        }
        if (visibleFavorites != favoriteChannels) {
            visibleFavorites = favoriteChannels;
            hasChanges = true;
        }
        if (visibleHidden != hiddenChannels) {
            visibleHidden = hiddenChannels;
            hasChanges = true;
        }
        if (visibleAvailable != availableChannels) {
            visibleAvailable = availableChannels;
            hasChanges = true;
        }
        if (hasChanges) pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The search is collapsed and the first tab shown so the sort dialog's callbacks act on
        // the full, unfiltered selected list.
        if (id == R.id.sortChannels) {
            collapseSearchView();
            viewPager.setCurrentItem(0, true);
            DialogFragment sortDialog = new ChannelsSortDialog();
            sortDialog.show(getSupportFragmentManager(), "ChannelsSortDialog");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collapsing fires onMenuItemActionCollapse, which restores the full lists; needs the options
     * menu to have been created.
     */
    public void collapseSearchView() {
        MenuItemCompat.collapseActionView(searchMenuItem);
    }

    /**
     * Three fixed tabs. The fragments array keeps a reference to each tab's fragment so the notify
     * methods can reach all of them.
     */
    class ChannelPagerAdapter extends androidx.fragment.app.k {
        private String[] tabTitles;
        private Fragment[] fragments = new Fragment[3];

        ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = getResources().getStringArray(R.array.channels_tabs);
        }

        /**
         * Three pages, matching the fragments array and the cases in c.
         */
        @Override
        public int a() {
            return 3;
        }

        @Override
        public CharSequence a(int position) {
            // The channels_tabs string array needs at least three entries.
            return tabTitles[position];
        }

        @Override
        public Object a(ViewGroup container, int position) {
            // Whatever the superclass returns for this position is stored, so later notify calls
            // reach that exact instance.
            Fragment fragment = (Fragment) super.a(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public Fragment c(int position) {
            // Creates a tab's fragment on first request and caches it; positions other than 0 to 2
            // are not handled.
            Fragment currentFragment = fragments[position];
            if (currentFragment == null) {
                switch (position) {
                    case 0:
                        currentFragment = ChannelsFragment.newInstance();
                        break;
                    case 1:
                        currentFragment = FavoritesFragment.newInstance();
                        break;
                    case 2:
                        currentFragment = HiddenChannelsFragment.newInstance();
                        break;
                }
                fragments[position] = currentFragment;
            }
            return fragments[position];
        }

        void notifyChannelsSorted() {
            // Slots not yet filled are null and fail the instanceof test, so they are skipped. The
            // same holds for every notify method below.
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChannelsListener)
                    ((ChannelsListener) fragment).onChannelsSorted();
            }
        }

        void notifyChannelsRenumbered() {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChannelsListener)
                    ((ChannelsListener) fragment).onChannelsRenumbered();
            }
        }

        void notifyChannelInserted(int position) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChannelsListener)
                    ((ChannelsListener) fragment).onChannelInserted(position);
            }
        }

        void notifyChannelsChanged() {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChannelsListener)
                    ((ChannelsListener) fragment).onChannelsChanged();
            }
        }

        void notifyChannelRemoved(int position) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChannelsListener)
                    ((ChannelsListener) fragment).onChannelRemoved(position);
            }
        }

        void notifyChannelsSelectionChanged() {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChannelsListener)
                    ((ChannelsListener) fragment).onChannelsSelectionChanged();
            }
        }

        void notifyDataSetChanged() {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChannelsListener)
                    ((ChannelsListener) fragment).onDataSetChanged();
            }
        }

        void notifyChannelsLoaded() {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChannelsListener)
                    ((ChannelsListener) fragment).onChannelsLoaded();
            }
        }
    }

    @Override
    protected void onPause() {
        // Runs before super so positions reach storage whenever the activity leaves the
        // foreground.
        saveChannelOrder();
        super.onPause();
    }

    /**
     * Nothing to save before loading ends. Positions are zero-based list indices, so three
     * channels get 0, 1 and 2, independent of the display numbers that renumberChannels assigns
     * from 1.
     */
    private void saveChannelOrder() {
        if (selectedChannels == null) return;
        int position = 0;
        for (ChannelExt channel : selectedChannels) channel.setPosition(position++);
        ChannelsSetsStorage channelsSetsStorage = new ChannelsSetsStorage(getApplicationContext());
        channelsSetsStorage.savePositions(selectedChannels);
        channelsSetsStorage.close();
    }

    /**
     * Static, so it holds no reference to the activity; it keeps its last lists in fields and
     * builds the result from them.
     */
    static class ChannelsLoader extends AsyncTaskLoader<ArrayList<ArrayList<ChannelExt>>> {

        int channelsSetId;
        private ArrayList<ChannelExt> setChannels;
        private ArrayList<ChannelExt> allChannels;
        private ArrayList<ChannelExt> hiddenChannels;
        /**
         * Set once a load finishes; onStartLoading then skips forceLoad, so the storage queries
         * run once per loader.
         */
        boolean dataLoaded;

        ChannelsLoader(Context context, int channelsSetId) {
            super(context);
            this.channelsSetId = channelsSetId;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            if (!dataLoaded) forceLoad();
        }

        private ArrayList<ArrayList<ChannelExt>> buildResult() {
            // Fixed order: set channels, all channels, hidden channels, which onLoadFinished
            // depends on.
            ArrayList<ArrayList<ChannelExt>> result = new ArrayList<>();
            result.add(setChannels);
            result.add(allChannels);
            result.add(hiddenChannels);
            return result;
        }

        @Override
        public ArrayList<ArrayList<ChannelExt>> loadInBackground() {
            ChannelsSetsStorage channelsSetsStorage = new ChannelsSetsStorage(getContext());
            allChannels = channelsSetsStorage.getAllChannels(getContext());
            setChannels = channelsSetsStorage.getSetChannels(channelsSetId);
            hiddenChannels = channelsSetsStorage.getHiddenChannels(getContext());
            channelsSetsStorage.close();

            // Share channel instances between the lists so that changes are visible in every tab
            int allChannelsCount = allChannels.size();
            // indexOf compares with ChannelExt.equals. When channel X sits at index 5 of
            // allChannels and index 2 of setChannels, allChannels[5] becomes the set's object and
            // is marked selected; if X is also hidden, its hiddenChannels slot is then replaced
            // with that same object. Cost grows with the product of list sizes.
            for (int i = 0; i < allChannelsCount; i++) {
                int index = setChannels.indexOf(allChannels.get(i));
                if (index >= 0) {
                    ChannelExt channel = setChannels.get(index);
                    channel.setSelected(true);
                    allChannels.set(i, channel);
                }
                index = hiddenChannels.indexOf(allChannels.get(i));
                if (index >= 0) {
                    hiddenChannels.set(index, allChannels.get(i));
                }
            }
            dataLoaded = true;
            return buildResult();
        }
    }

    @Override
    public void sortSelectedChannels() {
        // Empty or unloaded lists return early. Search is collapsed first so the visible list is
        // the list sorted in place.
        if (selectedChannels == null || selectedChannels.isEmpty()) return;
        collapseSearchView();
        Collections.sort(selectedChannels, new ChannelNameComparator());
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void renumberChannels() {
        if (selectedChannels == null || selectedChannels.isEmpty()) return;
        collapseSearchView();
        // Display numbers start at 1 in current order, so three channels get 1, 2 and 3.
        int position = 1;
        for (ChannelExt channel : selectedChannels) channel.setNumber(position++);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void sortSelectedChannelsSecondary() {
        if (selectedChannels == null || selectedChannels.isEmpty()) return;
        collapseSearchView();
        // Same as sortSelectedChannels but ordered by ChannelNumberComparator.
        Collections.sort(selectedChannels, new ChannelNumberComparator());
        pagerAdapter.notifyDataSetChanged();
    }

    public ArrayList<ChannelExt> getVisibleAvailable() {
        return visibleAvailable;
    }

    /**
     * The position indexes visibleChannels, which may be a filtered search result. The channel
     * leaves the set and storage first, and only then is it marked unselected.
     */
    public void hideChannel(int channelPosition) {
        ChannelExt channel = visibleChannels.get(channelPosition);
        removeChannel(channel);
        channel.setSelected(false);
        pagerAdapter.notifyChannelsRenumbered();
    }

    /**
     * The caller sets the number and selected state. The channel gets this set's id and a zero
     * offset and is inserted before it joins the lists; during a search it is also appended to the
     * filtered list without the query being checked again.
     */
    private void addChannel(ChannelExt channel) {
        channel.setChannelsSetId(channelsSetId);
        channel.setTimeOffset(0);
        ChannelsSetsStorage channelsSetsStorage = new ChannelsSetsStorage(getApplicationContext());
        channelsSetsStorage.insertChannel(channel);
        channelsSetsStorage.close();
        selectedChannels.add(channel);
        if (visibleChannels != selectedChannels) visibleChannels.add(channel);

        SharedPreferences sp = AppPreferences.getPreferences(this);
        sp.edit().putBoolean("is_after_edit_channels", true).apply();
    }

    /**
     * List removal uses equals; the filtered list is updated too when a search has replaced it.
     * This preference key differs from the one addChannel sets.
     */
    private void removeChannel(ChannelExt channel) {
        channel.resetSetData();
        ChannelsSetsStorage channelsSetsStorage = new ChannelsSetsStorage(getApplicationContext());
        channelsSetsStorage.deleteChannel(channel);
        channelsSetsStorage.close();
        selectedChannels.remove(channel);
        if (visibleChannels != selectedChannels) visibleChannels.remove(channel);

        SharedPreferences sp = AppPreferences.getPreferences(this);
        sp.edit().putBoolean("is_after_edit_channels_2", true).apply();
    }

    public ArrayList<ChannelExt> getVisibleChannels() {
        return visibleChannels;
    }

    public ArrayList<ChannelExt> getVisibleFavorites() {
        return visibleFavorites;
    }

    /**
     * Needs availableChannels to be set. Selected entries are cleared, reset and removed from the
     * set by equals; fragments are notified before the rows are deleted in storage.
     */
    public void removeSelectedChannels() {
        collapseSearchView();
        ArrayList<ChannelExt> removed = new ArrayList<>();
        for (ChannelExt channel : availableChannels) {
            if (channel.isSelected()) {
                channel.setSelected(false);
                channel.resetSetData();
                removed.add(channel);
            }
        }
        selectedChannels.removeAll(removed);

        pagerAdapter.notifyDataSetChanged();

        ChannelsSetsStorage channelsSetsStorage = new ChannelsSetsStorage(getApplicationContext());
        channelsSetsStorage.deleteChannels(removed);
        channelsSetsStorage.close();

        SharedPreferences sp = AppPreferences.getPreferences(this);
        sp.edit().putBoolean("is_after_edit_channels_2", true).apply();
    }

    public ArrayList<ChannelExt> getFavoriteChannels() {
        return favoriteChannels;
    }

    public ArrayList<ChannelExt> getVisibleHidden() {
        return visibleHidden;
    }

    public void addAvailableChannels() {
        collapseSearchView();
        ArrayList<ChannelExt> added = new ArrayList<>();
        // Numbers continue after the current set: with 4 selected and 2 unselected available
        // channels, the pre-increment gives the new ones 5 and 6.
        int position = selectedChannels.size();
        for (ChannelExt channel : availableChannels) {
            if (!channel.isSelected()) {
                channel.setSelected(true);
                channel.setChannelsSetId(channelsSetId);
                channel.assignNumber(++position);
                added.add(channel);
            }
        }

        // The in-memory list and the fragments change before the rows are inserted.
        selectedChannels.addAll(added);
        pagerAdapter.notifyDataSetChanged();

        ChannelsSetsStorage channelsSetsStorage = new ChannelsSetsStorage(getApplicationContext());
        channelsSetsStorage.insertChannels(added);
        channelsSetsStorage.close();

        SharedPreferences sp = AppPreferences.getPreferences(this);
        sp.edit().putBoolean("is_after_edit_channels", true).apply();
    }

    /**
     * Only a different list object replaces the old one, and doing so resets visibleAvailable,
     * dropping any filtered view of the old list.
     */
    public void setAvailableChannels(ArrayList<ChannelExt> channels) {
        if (availableChannels != channels) {
            availableChannels = channels;
            visibleAvailable = availableChannels;
        }
    }

    public void toggleChannelSelection(ChannelExt channel) {
        // The state is flipped first and the branch follows the new state. A newly selected
        // channel gets size plus one before being appended, so with 7 selected it becomes number 8
        // and sits last.
        channel.toggleSelected();
        if (channel.isSelected()) {
            channel.setNumber(selectedChannels.size() + 1);
            addChannel(channel);
        } else {
            removeChannel(channel);
        }
        pagerAdapter.notifyChannelsChanged();
    }

    public boolean hasSearchResults() {
        // Depends on the full list and the query text, not on how many channels matched.
        return selectedChannels != null && !selectedChannels.isEmpty() && isSearchQueryNonEmpty();
    }

    public boolean isSearchQueryNonEmpty() {
        // searchActive is only set after the menu created searchView, and short-circuiting avoids
        // reading the query before that.
        return searchActive && searchView.getQuery().length() > 0;
    }

    public void toggleChannelOrder(ChannelExt channel) {
        // Same flow as toggleChannelSelection, but numbered through assignNumber and reported as a
        // selection change.
        channel.toggleSelected();
        if (channel.isSelected()) {
            channel.assignNumber(selectedChannels.size() + 1);
            addChannel(channel);
        } else {
            removeChannel(channel);
        }
        pagerAdapter.notifyChannelsSelectionChanged();
    }

    public void showChannelSettings(int position) {
        // Remembered for applyChannelSettings and duplicateChannel, which the dialog calls back.
        currentChannelPosition = position;
        DialogFragment channelSettingsDialog = ChannelSettingsDialog.newInstance(visibleChannels.get(position), true);
        channelSettingsDialog.show(getSupportFragmentManager(), "ChannelSettingsDialog");
    }

    @Override
    public void applyChannelSettings(boolean moveAfter, boolean applyToAllAfter) {
        ChannelExt channel = visibleChannels.get(currentChannelPosition);

        // From the channel's index onward, numbers run on consecutively from its number: a channel
        // numbered 10 at index 3 of 6 gives indices 3, 4 and 5 the numbers 10, 11 and 12.
        if (moveAfter) {
            int position = channel.getNumber();
            int startIndex = selectedChannels.indexOf(channel);
            for (int i = startIndex, count = selectedChannels.size(); i < count; i++) {
                selectedChannels.get(i).setNumber(position++);
            }
        }

        ChannelsSetsStorage channelsSetsStorage;
        if (applyToAllAfter) {
            // Copies this channel's offset to every selected channel, those before it included,
            // and then stores the offsets of the whole list.
            for (ChannelExt channelLoop : selectedChannels) {
                channelLoop.setTimeOffset(channel.getTimeOffset());
            }
            channelsSetsStorage = new ChannelsSetsStorage(getApplicationContext());
            channelsSetsStorage.updateChannel(channel);
            channelsSetsStorage.saveTimeOffsets(selectedChannels);
        } else {
            channelsSetsStorage = new ChannelsSetsStorage(getApplicationContext());
            channelsSetsStorage.updateChannel(channel);
        }
        channelsSetsStorage.close();
        // A renumbering changes many rows, so it triggers a full refresh. An offset change to all
        // channels is reported as a sort. Otherwise the lists are refreshed.
        if (moveAfter) {
            pagerAdapter.notifyDataSetChanged();
        } else if (applyToAllAfter) {
            pagerAdapter.notifyChannelsSorted();
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void duplicateChannel() {
        ChannelExt source = visibleChannels.get(currentChannelPosition);
        // The copy is inserted first; it is then marked and the marked state written with a
        // separate update.
        ChannelExt duplicate = source.copy();

        ChannelsSetsStorage channelsSetsStorage = new ChannelsSetsStorage(getApplicationContext());
        channelsSetsStorage.insertChannel(duplicate);
        duplicate.markAsCopy();
        channelsSetsStorage.updateCopiedChannel(duplicate);
        channelsSetsStorage.close();

        // Search is collapsed so the visible list is selectedChannels again and the inserted index
        // matches what the fragments show.
        collapseSearchView();

        // This local shadows the field, which keeps pointing at the source; the copy lands right
        // after the source, e.g. source at index 4 puts the copy at 5.
        int currentChannelPosition = selectedChannels.indexOf(source) + 1;
        selectedChannels.add(currentChannelPosition, duplicate);
        pagerAdapter.notifyChannelInserted(currentChannelPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentChannel", currentChannelPosition);
    }

    /**
     * Every text change and submit runs a search, so a filter follows each keystroke.
     */
    class SearchListener implements SearchView.OnQueryTextListener {
        private SearchView searchView;

        SearchListener(SearchView searchView) {
            this.searchView = searchView;
        }

        private void runSearch(String query) {
            // An empty query cancels any running search and restores the full lists.
            if (TextUtils.isEmpty(query)) {
                if (searchTask != null) searchTask.cancel(true);
                resetVisibleLists();
            } else {
                if (searchTask != null) searchTask.cancel(true);
                searchTask = new SearchTask();
                searchTask.execute(query);
            }
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Submitting only hides the keyboard; it searches the same way as typing.
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            runSearch(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            runSearch(newText);
            return true;
        }

        /**
         * Filters the four lists on a background thread into its own new lists, which
         * onPostExecute publishes on the main thread.
         */
        private class SearchTask extends AsyncTask<String, String, String> {

            volatile ArrayList<ChannelExt> matchingSelected = new ArrayList<>();
            volatile ArrayList<ChannelExt> matchingFavorites = new ArrayList<>();
            volatile ArrayList<ChannelExt> matchingHidden = new ArrayList<>();
            volatile ArrayList<ChannelExt> matchingAvailable = new ArrayList<>();

            @Override
            protected String doInBackground(String... keywords) {
                // The last keyword is used, lowercased; channel names are passed to SearchMatcher
                // unchanged.
                String query = keywords[keywords.length - 1].toLowerCase();
                // Before the data has loaded the task ends early, and onPostExecute then publishes
                // four empty lists.
                if (selectedChannels == null) {
                    return null;
                }
                for (ChannelExt channel : selectedChannels) {
                    // Each item checks for cancellation so a superseded search stops quickly.
                    if (isCancelled()) return null;
                    if (SearchMatcher.matches(query, channel.getName()) ||
                        SearchMatcher.matches(query, channel.getAlternativeName())) matchingSelected.add(channel);
                }

                for (ChannelExt channel : favoriteChannels) {
                    if (isCancelled()) return null;
                    if (SearchMatcher.matches(query, channel.getName()) ||
                        SearchMatcher.matches(query, channel.getAlternativeName())) matchingFavorites.add(channel);
                }

                for (ChannelExt channel : hiddenChannels) {
                    if (isCancelled()) return null;
                    if (SearchMatcher.matches(query, channel.getName()) ||
                        SearchMatcher.matches(query, channel.getAlternativeName())) matchingHidden.add(channel);
                }

                // Available channels may not have been set yet, leaving that result empty.
                if (availableChannels != null) {
                    for (ChannelExt channel : availableChannels) {
                        if (isCancelled()) return null;
                        if (SearchMatcher.matches(query, channel.getName()) ||
                            SearchMatcher.matches(query, channel.getAlternativeName())) matchingAvailable.add(channel);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (isCancelled()) return;
                // New list objects replace the visible references, so they no longer equal the
                // full lists, and addChannel and removeChannel then update both.
                visibleChannels = matchingSelected;
                visibleFavorites = matchingFavorites;
                visibleHidden = matchingHidden;
                visibleAvailable = matchingAvailable;
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }
}
