/*
 * Shows the stored channel list in a RecyclerView, lets the user filter it with a search query,
 * and lets the user edit a channel's timeshift through a settings dialog. A loader reads the
 * channels in the background and hands them to onLoadFinished, which makes them the unfiltered
 * list. Typing in the search view starts an AsyncTask that scans that full list and swaps in a new
 * filtered list. Clearing or collapsing the search restores the full list. The adapter reads only
 * filteredChannels, so positions from clicks and from the dialog callback index that list, and
 * timeshift changes are saved through ChannelStore.
 */
package obvirel.TVGuide;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChannelsActivityDefault extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<ChannelExt>>, ChannelSettingsListener {
	/**
	 * channels holds the loader's list; filteredChannels is either that same object (no filter) or
	 * a search task's results list, and refreshFilter tells the two apart by identity.
	 */
	private ArrayList<ChannelExt> channels, filteredChannels;
	/**
	 * Index into filteredChannels of the channel whose dialog was last opened, read back when its
	 * settings are applied.
	 */
	private int selectedPosition;
	private ChannelsActivityDefault.ChannelAdapter adapter;
	private View emptyView;
	/**
	 * The search currently running, if any, kept so that a new query, an empty query or collapsing
	 * the search can cancel it.
	 */
	private SearchQueryListener.SearchTask searchTask;

	/**
	 * getItemCount returns 0 while filteredChannels is null, so the empty view also shows before
	 * the loader has delivered anything.
	 */
	private void updateEmptyView () {
		boolean empty = (adapter.getItemCount() == 0);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	private void refreshFilter() {
		// The identity check skips a full redraw when no filter is active; after the first load,
		// filteredChannels is null and channels is not, so the list is drawn.
		if (filteredChannels != channels) {
			filteredChannels = channels;
			adapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}

	private void showChannelSettings (int position) {
		selectedPosition = position;
		ChannelSettingsDialog.newInstance(filteredChannels.get(position), false).show(getSupportFragmentManager(), "ChannelSettingsDialog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channels_activity_default);
		setupToolbar(true);
		emptyView = findViewById(R.id.emptyView);
		RecyclerView rcView = (RecyclerView)findViewById(R.id.recyclerView);
		rcView.setHasFixedSize(true);
		rcView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ChannelsActivityDefault.ChannelAdapter();
		rcView.setAdapter(adapter);
		rcView.setItemAnimator(new DefaultItemAnimator());
		// Loader id 0 with this activity as callbacks; onCreateLoader builds the ChannelLoader the
		// first time.
		getLoaderManager().initLoader(0, Bundle.EMPTY, this);
	}

	@Override
	public Loader<ArrayList<ChannelExt>> onCreateLoader(int id, Bundle args) {
		return new ChannelLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<ChannelExt>> loader, ArrayList<ChannelExt> data) {
		// Replacing channels and calling refreshFilter shows the whole new list and drops any
		// search result on screen.
		channels = data;
		refreshFilter();
	}

	@Override
	public void onDialogDismissed() {

	}

	@Override
	public void onLoaderReset(Loader<ArrayList<ChannelExt>> loader) {

	}

	@Override
	public void onChannelSettingsApplied(boolean applySameChannelOnOtherDays, boolean applySameToAllChannels) {
		// Looks up the channel by the position stored in showChannelSettings, which is the object
		// passed to the dialog.
		ChannelExt currChannel = filteredChannels.get(selectedPosition);

		// Applying to all copies the timeshift onto every channel in the full list and saves them
		// all, then redraws every row the adapter currently shows.
		if (applySameToAllChannels) {
			// copy the selected channel's timeshift to every channel
			for (ChannelExt channel: channels) {
				channel.setTimeshift(currChannel.getTimeshift());
			}
			ChannelStore channelStore = new ChannelStore(getApplicationContext());
			channelStore.saveChannels(channels);
			channelStore.close();
			adapter.notifyItemRangeChanged(0, filteredChannels.size());
		}
		else {
			// Otherwise only this channel is saved and only its row is redrawn.
			ChannelStore channelStore = new ChannelStore(getApplicationContext());
			channelStore.saveChannel(currChannel);
			channelStore.close();
			adapter.notifyItemChanged(selectedPosition);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channels_activity_default_menu, menu);
		MenuItem miSearch = menu.findItem(R.id.searchChannel);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(miSearch);
		searchView.setQueryHint(getString(R.string.find_channel));
		searchView.setOnQueryTextListener(new SearchQueryListener(searchView));
		// Collapsing the search view cancels any running search and restores the full list;
		// returning true lets the expand or collapse go ahead.
		MenuItemCompat.setOnActionExpandListener(miSearch, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				if (searchTask != null) {
					searchTask.cancel(true);
				}
				refreshFilter();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Being static, it keeps no reference to an activity instance, only the context it is given.
	 */
	static class ChannelLoader extends AsyncTaskLoader<ArrayList<ChannelExt>> {
		private ArrayList<ChannelExt> channels;
		// set once the channels were read, so later starts don't reload them
		boolean loaded;

		ChannelLoader(Context context) {
			super(context);
		}

		@Override
		public ArrayList<ChannelExt> loadInBackground() {
			ChannelStore channelStore = new ChannelStore(getContext());
			channels = channelStore.getChannelList(getContext()).getChannels();
			channelStore.close();
			loaded = true;
			return channels;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			if (!loaded) {
				forceLoad();
			}
		}
	}

	class ChannelAdapter extends RecyclerView.Adapter<ChannelsActivityDefault.ChannelAdapter.ChannelViewHolder> {

		class ChannelViewHolder extends RecyclerView.ViewHolder {
			public TextView channelNumberView;
			public TextView nameView;
			public TextView timeshiftView;
			public ImageView iconView;
			public View rootView;

			ChannelViewHolder(View view) {
				super(view);
				rootView = view;
				channelNumberView = (TextView)view.findViewById(R.id.channelNumber);
				iconView = (ImageView)view.findViewById(R.id.channelIcon);
				nameView = (TextView)view.findViewById(R.id.channelName);
				timeshiftView = (TextView)view.findViewById(R.id.channelTimeshift);
			}
		}

		@Override
		public void onBindViewHolder(ChannelsActivityDefault.ChannelAdapter.ChannelViewHolder holder, int position) {
			final ChannelExt channel = filteredChannels.get(position);
			holder.channelNumberView.setText(String.valueOf(channel.getNumber()));
			ChannelIconLoader.load(ChannelsActivityDefault.this, channel.getIcon(), holder.iconView, 0);
			holder.nameView.setText(channel.getName());
			// Rows are recycled, so both branches must set the visibility; a timeshift of 0 hides
			// the label.
			if (channel.getTimeshift() == 0) {
				holder.timeshiftView.setVisibility(View.GONE);
			}
			else {
				holder.timeshiftView.setText(TimeFormatter.formatTimeshift(channel.getTimeshift()));
				holder.timeshiftView.setVisibility(View.VISIBLE);
			}
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time rather than captured at bind time,
					// because rows can move; NO_POSITION means the holder has no current place in
					// the data.
					int position = holder.getAdapterPosition();
					if (position != RecyclerView.NO_POSITION) {
						showChannelSettings(position);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			if (filteredChannels == null)
				return 0;
			else
				return filteredChannels.size();
		}

		@Override
		public ChannelsActivityDefault.ChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.channels_activity_default_item, parent, false);
			return new ChannelViewHolder(v);
		}
	}

	class SearchQueryListener implements SearchView.OnQueryTextListener {
		private SearchView searchView;

		SearchQueryListener(SearchView searchView) {
			this.searchView = searchView;
		}

		/**
		 * Each call cancels the previous task before starting another, and a cancelled task never
		 * reaches onPostExecute, so an older query cannot overwrite a newer one.
		 */
		private void performSearch(String query) {
			if (TextUtils.isEmpty(query)) {
				if (searchTask != null) {
					searchTask.cancel(true);
				}
				refreshFilter();
			}
			else {
				if (searchTask != null) {
					searchTask.cancel(true);
				}

				searchTask = new SearchTask();
				searchTask.execute(query);
			}
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Submitting also hides the soft keyboard, which typing alone leaves open.
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			performSearch(query);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			performSearch(newText);
			return true;
		}

		private class SearchTask extends AsyncTask<String, String, String> {
			/**
			 * Each task fills its own list on the background thread, and that list becomes
			 * filteredChannels on the main thread.
			 */
			volatile ArrayList<ChannelExt> results = new ArrayList<ChannelExt>();

			@Override
			protected String doInBackground(String... params) {
				// Uses the last parameter, lowercased, and keeps a channel if either its alias or
				// its name matches.
				String query = params[params.length - 1].toLowerCase();
				if (channels == null) {
					return null;
				}
				for (ChannelExt channel : channels) {
					// Checking cancellation per channel lets a superseded search stop partway
					// through the list.
					if (isCancelled()) {
						return null;
					}
					if (TextMatcher.matches(query, channel.getAlias()) || TextMatcher.matches(query, channel.getName())) {
						results.add(channel);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				if (isCancelled()) {
					return;
				}
				// The results list is a different object from channels, so a later refreshFilter
				// will notice the filter and restore the full list.
				filteredChannels = results;
				adapter.notifyDataSetChanged();
				updateEmptyView();
			}
		}
	}

}
