/*
 * Shows the bookmarks in a checkable list and writes each check change straight to the database.
 * On a fresh start, LoadBookmarksTask reads the regular and extra bookmarks on a pool thread and
 * appends them to the list the adapter reads. After a restart with the ready flag saved, that list
 * is restored from the saved state instead of being reloaded. The adapter treats the first three
 * rows as fixed entries, with no time shown and a disabled checkbox.
 */
package obvirel.TVGuide;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import common.BaseActivity;
import common.ChannelDbHelper;
import common.HelpDialogFragment;
import common.TimeUtils;

public class BookmarkActivity extends BaseActivity {

    /**
     * The one list the adapter reads: the load task appends to it and a restore replaces it.
     */
    private ArrayList<BookmarkExt> bookmarks = new ArrayList<>();
    private BookmarkAdapter adapter;
    /**
     * Set once the list holds loaded data. It is saved with the state so a restart knows whether
     * the saved list can be used.
     */
    private boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_activity_2);
        setupToolbar(true, true);
        RecyclerView listView = findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new BookmarkAdapter();
        listView.setAdapter(adapter);
        listView.setItemAnimator(new DefaultItemAnimator());
        // If the state was saved before the load finished, ready was false and the list was still
        // empty, so it is loaded again.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isReady", false)) {
            new LoadBookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Replacing the field is enough, because the adapter reads bookmarks through the
            // activity on every call.
            bookmarks = savedInstanceState.getParcelableArrayList("bookmarks");
            adapter.notifyDataSetChanged();
            ready = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty_menu_with_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.helpMenuItem) {
            HelpDialogFragment.newInstance(R.xml.bookmark_help).A2(o0(), "HelpDialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isReady", ready);
        outState.putParcelableArrayList("bookmarks", bookmarks);
    }

    public class LoadBookmarksTask extends AsyncTask<String, Object, ArrayList<BookmarkExt>> {

        @Override
        protected ArrayList<BookmarkExt> doInBackground(String... params) {
            ChannelDbHelper dbHelper = new ChannelDbHelper(getApplicationContext());
            ArrayList<BookmarkExt> bookmarks = dbHelper.getBookmarks(getApplicationContext());
            // Extra bookmarks are appended after the regular ones, so they take the higher
            // positions.
            bookmarks.addAll(dbHelper.getExtraBookmarks());
            dbHelper.close();
            return bookmarks;
        }

        @Override
        protected void onPostExecute(ArrayList<BookmarkExt> result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the append and the notify happen with no bind in
            // between.
            bookmarks.addAll(result);
            adapter.notifyDataSetChanged();
            ready = true;
        }
    }

    public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView titleView;
            public TextView timeView;
            public CheckBox checkBox;
            public ImageView optionButton;

            public ViewHolder(View v) {
                super(v);
                itemView = v;
                titleView = v.findViewById(R.id.textView1);
                timeView = v.findViewById(R.id.textView2);
                checkBox = v.findViewById(R.id.checkBox);
                optionButton = v.findViewById(R.id.optionButton);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.bookmark_view_layout, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            final BookmarkExt bookmark = bookmarks.get(position);
            holder.titleView.setText(bookmark.getTitle());
            TextView timeView = holder.timeView;
            // Rows 0 to 2 show no time. From row 3 on, the start and end are formatted by
            // TimeUtils into the bookmarkext_view_time string.
            if (position > 2) {
                timeView.setText(
                        String.format(getString(R.string.bookmarkext_view_time),
                                TimeUtils.formatTime(bookmark.getStartTime()),
                                TimeUtils.formatTime(bookmark.getEndTime())));
                holder.timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
            // Cleared before setChecked because a recycled holder still carries the previous row's
            // listener. That listener would otherwise write this row's state into the other
            // bookmark.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(bookmark.isChecked());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bookmark.setChecked(isChecked);
                    // Each toggle opens a helper, updates only this bookmark and closes the
                    // helper, all on the main thread.
                    ChannelDbHelper dbHelper = new ChannelDbHelper(getApplicationContext());
                    dbHelper.updateBookmark(bookmark);
                    dbHelper.close();
                }
            });
            // Checkboxes of the three fixed rows show their state but cannot be changed.
            holder.checkBox.setEnabled(position > 2);
            // Only row 1 shows the option button; the other rows use INVISIBLE, which keeps its
            // space.
            holder.optionButton.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }
    }

}
