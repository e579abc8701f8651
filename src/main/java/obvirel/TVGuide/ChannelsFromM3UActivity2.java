/*
 * Lets the user enter a playlist address, downloads the M3U text on a background thread, pulls the
 * channel names from its #EXTINF lines, and matches each name against the channel sets stored on
 * the device in an AsyncTask. The results become ChannelContainer objects held in foundContainers
 * and shown through ChannelsFoundFragment. That fragment calls back through the Listener methods
 * to open pick dialogs for one position, and editedPosition records which container a pick applies
 * to. On finish, the selected channels of the checked containers are saved as a new channel set,
 * and a light summary of that set is returned as the result. foundContainers, restChannels and
 * editedPosition are kept across recreation through the saved instance state.
 */
package obvirel.TVGuide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import obvirel.TVGuide.preferences.AppPreferences;

public class ChannelsFromM3UActivity2 extends BaseActivity2 implements View.OnClickListener, ChannelsFoundFragment.Listener {

    private EditText urlEditText;
    /**
     * One container per playlist name, in playlist order; null until a search finishes or state is
     * restored, and finish() treats null like an empty list.
     */
    private ArrayList<ChannelContainer> foundContainers;
    /**
     * Name given to the saved set and passed to the found dialog.
     */
    private String sourceName = "Из плейлиста";
    /**
     * All stored channels, loaded by the search task and offered for manual picks on FOUND and
     * NOT_FOUND entries.
     */
    private ArrayList<ChannelExt> restChannels;
    /**
     * Index into foundContainers of the entry being edited, or -1 when no edit is active;
     * onChannelPicked ignores picks while it is -1.
     */
    private int editedPosition = -1;

    /**
     * Called from the download thread, so the dialog is posted to the UI thread; the tag lookup
     * skips showing it while a dialog with that tag is present.
     */
    private void showPlaylistNotFound() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getSupportFragmentManager().findFragmentByTag("SimpleMessageDialog") == null) {
                    SimpleMessageDialog.newInstance(getString(R.string.playlist_files_not_found)).show(getSupportFragmentManager(), "SimpleMessageDialog");
                }
            }
        });
    }

    /**
     * Runs from onPostExecute, already on the UI thread, and uses the same tag check as
     * showPlaylistNotFound.
     */
    private void showChannelsNotFound() {
        if (getSupportFragmentManager().findFragmentByTag("SimpleMessageDialog") == null) {
            SimpleMessageDialog.newInstance(getString(R.string.channels_in_playlist_not_found)).show(getSupportFragmentManager(), "SimpleMessageDialog");
        }
    }

    /**
     * Reads to the end of the stream and keeps only the trimmed text after the last comma of each
     * #EXTINF line, skipping every other line, stream addresses included. For example '#EXTINF:-1
     * group-title="News",First Channel ' gives 'First Channel'. A line with no comma yields the
     * whole line, prefix included, trimmed, because lastIndexOf returns -1 and the substring
     * starts at 0. Names keep playlist order and duplicates.
     */
    private ArrayList<String> readChannelNames(final BufferedReader reader) throws IOException {
        ArrayList<String> names = new ArrayList<>();
        String currentLine;
        while ((currentLine = reader.readLine()) != null) {
            if (currentLine.startsWith("#EXTINF:")) {
                names.add(currentLine.substring(currentLine.lastIndexOf(",") + 1).trim());
            }
        }
        return names;
    }

    /**
     * The blocking connection runs on a plain thread, and the parsed names are handed back to the
     * UI thread to start the search task. An IOException while connecting or reading shows the
     * playlist-not-found message instead of starting a search.
     */
    private void downloadPlaylist(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                HttpURLConnection connection = null;
                try {
                    URL urlObject = new URL(url);
                    connection = (HttpURLConnection) urlObject.openConnection();
                    // Both timeouts are 60 seconds, given in milliseconds.
                    connection.setReadTimeout(60000);
                    connection.setConnectTimeout(60000);
                    connection.connect();
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    final ArrayList<String> names = readChannelNames(reader);
                    // AsyncTask.execute is called from the UI thread, as that class expects.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PlaylistSearchTask(names).execute();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    showPlaylistNotFound();
                } finally {
                    // Closing the reader and disconnecting run after success and failure alike.
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showPlaylistNotFound();
                    }
                }
            }
        }).start();
    }

    private void loadPlaylistFromUrl(final String address) {
        String url = address.startsWith("https://drive.google.com/open?id=") ?
                "https://drive.google.com/uc?export=download&id=" +
                        address.replace("https://drive.google.com/open?id=", "") : address;
        if (address.startsWith("https://drive.google.com/file/d/")) {
            String temp = address.replace("https://drive.google.com/file/d/", "");
            int slashIndex = temp.indexOf("/");
            url = "https://drive.google.com/uc?export=download&id=" + (slashIndex >= 0 ? temp.substring(0, slashIndex) : temp);
        }
        downloadPlaylist(url);
    }

    /**
     * Acts only when a fragment with this tag exists and is a ChannelsFoundFragment, so it does
     * nothing before any search result is shown.
     */
    private void refreshFoundFragment(int position) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ChannelsFoundFragment");
        if (fragment instanceof ChannelsFoundFragment) {
            ((ChannelsFoundFragment) fragment).selectPosition(position);
        }
    }

    @Override
    public void onClick(View view) {
        // An empty field is ignored. The address is saved after the download thread starts, under
        // the key onCreate reads it back from.
        if (view.getId() == R.id.workButton && urlEditText.getText().length() > 0) {
            String url = urlEditText.getText().toString();
            loadPlaylistFromUrl(url);
            // Сохранить ссылку
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("m3u_last_url", url).apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channels_from_m3u_activity_2);

        setupToolbar(true);

        urlEditText = findViewById(R.id.urlEditText);
        // Получить сохранённую ссылку
        String lastUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("m3u_last_url", "");
        urlEditText.setText(lastUrl);

        (findViewById(R.id.workButton)).setOnClickListener(this);
        // Restores the search results and the edit position after recreation; on a first launch
        // the fields keep their defaults of null and -1.
        if (savedInstanceState != null) {
            foundContainers = savedInstanceState.getParcelableArrayList("foundContainers");
            restChannels = savedInstanceState.getParcelableArrayList("restChannels");
            editedPosition = savedInstanceState.getInt("editedPosition");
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
            HelpDialog.newInstance(R.xml.channels_from_m3u_help).show(getSupportFragmentManager(), "HelpDialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no results, the caller gets RESULT_CANCELED and nothing is stored. Otherwise a set is
     * built from the checked containers in playlist order and saved to storage before the result
     * is set, so the returned id refers to a stored set. A set is still saved when containers
     * exist but none is checked.
     */
    @Override
    public void finish() {
        if (foundContainers == null || foundContainers.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<ChannelExt> channels = new ArrayList<>();
            for (ChannelContainer container : foundContainers) {
                if (container.checked) {
                    ChannelExt channel = container.getSelectedChannel();
                    // When an equal channel was already added, addSuffix("copy") is applied to
                    // this one before it joins the list.
                    if (channels.contains(channel)) {
                        channel.addSuffix("copy");
                    }
                    channels.add(channel);
                }
            }

            ChannelsSetExt channelsSet = new ChannelsSetExt(sourceName);
            channelsSet.setChannels(channels);

            ChannelsSetsStorage foundStorage = new ChannelsSetsStorage(getApplicationContext());
            foundStorage.addChannelsSet(channelsSet);
            foundStorage.close();

            // Only the id, name and channel count go back in the intent, under channels_set_extra.
            ChannelsSetExtLite channelsSetLite = new ChannelsSetExtLite(channelsSet.getId(), channelsSet.getName());
            channelsSetLite.setChannelsCount(channels.size());
            Intent intent = new Intent();
            intent.putExtra("channels_set_extra", channelsSetLite);
            setResult(RESULT_OK, intent);

            // This flag is raised only on the saving path, not on cancel.
            AppPreferences.getPreferences(this).edit().putBoolean("is_after_edit_channels", true).apply();
        }
        super.finish();
    }

    @Override
    public ArrayList<ChannelContainer> getFoundContainers() {
        return foundContainers;
    }

    /**
     * Called by a pick dialog for the container at editedPosition. Entries with alternatives offer
     * their own channels, while FOUND and NOT_FOUND entries offer all stored channels. Each
     * offered channel is unchecked first, so the list opens with no marks.
     */
    @Override
    public ArrayList<ChannelExt> getChannelsForEdit() {
        ChannelContainer cc = foundContainers.get(editedPosition);
        switch (cc.getState()) {
            case FOUND_WITH_ALT:
                for (ChannelExt channel : cc.getChannels()) {
                    channel.setChecked(false);
                }
                return cc.getChannels();
            case FOUND:
            case NOT_FOUND:
                for (ChannelExt channel : restChannels) {
                    channel.setChecked(false);
                }
                return restChannels;
            default:
                return null;
        }
    }

    /**
     * Gives the current alternative for FOUND_WITH_ALT entries and -1 for the others, which pick
     * from the full list.
     */
    @Override
    public int getSelectedAltIndex() {
        ChannelContainer cc = foundContainers.get(editedPosition);
        switch (cc.getState()) {
            case FOUND_WITH_ALT:
                return cc.getSelectedIndex();
            default:
                return -1;
        }
    }

    /**
     * For FOUND_WITH_ALT, the picked channel's index within the container becomes the selection.
     * For FOUND and NOT_FOUND, the container's channels are replaced by one copy of the pick, and
     * the entry becomes checked with index 0 selected.
     */
    @Override
    public void onChannelPicked(ChannelExt channel) {
        if (editedPosition == -1) {
            return;
        }
        ChannelContainer cc = foundContainers.get(editedPosition);
        switch (cc.getState()) {
            case FOUND_WITH_ALT:
                int newIndex = cc.getChannels().indexOf(channel);
                cc.setSelectedIndex(newIndex);
                refreshFoundFragment(editedPosition);
                break;
            case FOUND:
            case NOT_FOUND:
                cc.clearChannels();
                // The copy takes this entry's order and playlist name, the same way doInBackground
                // builds found channels.
                ChannelExt newChannel = channel.copy();
                newChannel.setOrder(cc.getOrder());
                newChannel.setPlaylistName(cc.getName());
                cc.addChannel(newChannel);
                cc.checked = true;
                refreshFoundFragment(editedPosition);
                cc.setSelectedIndex(0);
                break;
            default:
                editedPosition = -1;
                break;
        }
    }

    /**
     * The position is stored first, because the dialog reads it back through getChannelsForEdit
     * and onChannelPicked. Entries with alternatives get the plain pick dialog, FOUND and
     * NOT_FOUND entries get the searchable one, and any other state clears the position and shows
     * nothing.
     */
    @Override
    public void editChannelAt(int position) {
        editedPosition = position;
        ChannelContainer cc = foundContainers.get(editedPosition);
        DialogFragment dialog;
        FragmentManager manager;
        String tag;
        switch (cc.getState()) {
            case FOUND_WITH_ALT:
                dialog = new ChannelsPickSingleDialog();
                manager = getSupportFragmentManager();
                tag = "ChannelsPickSingleDialog";
                break;
            case FOUND:
            case NOT_FOUND:
                dialog = new ChannelsPickSingleSearchDialog();
                manager = getSupportFragmentManager();
                tag = "ChannelsPickSingleSearchDialog";
                break;
            default:
                editedPosition = -1;
                return;
        }

        dialog.show(manager, tag);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("foundContainers", foundContainers);
        outState.putParcelableArrayList("restChannels", restChannels);
        // Keys match those read back in onCreate.
        outState.putInt("editedPosition", editedPosition);
    }

    /**
     * Matches the playlist names against the stored sets off the UI thread and delivers the
     * containers to onPostExecute.
     */
    private class PlaylistSearchTask extends AsyncTask<Object, Void, ArrayList<ChannelContainer>> {

        private ArrayList<String> channelNames;

        public PlaylistSearchTask(ArrayList<String> channelNames) {
            this.channelNames = channelNames;
        }

        /**
         * Replaces any earlier results. The list fragment is committed and
         * executePendingTransactions runs before the found dialog opens, so the list is already
         * attached when the dialog appears.
         */
        @Override
        protected void onPostExecute(ArrayList<ChannelContainer> channels) {
            super.onPostExecute(channels);
            foundContainers = channels;
            if (foundContainers.isEmpty()) {
                showChannelsNotFound();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.contentFrame, new ChannelsFoundFragment(), "ChannelsFoundFragment");
                transaction.commit();
                getSupportFragmentManager().executePendingTransactions();
                ChannelsFoundDialog.newInstance(sourceName, foundContainers.size()).show(getSupportFragmentManager(), "ChannelsFoundDialog");
            }
        }

        @Override
        protected ArrayList<ChannelContainer> doInBackground(Object... params) {
            ArrayList<ChannelContainer> currentSets = ChannelsSetsStorage.getAllChannelContainers(getApplicationContext());
            ArrayList<ChannelContainer> result = new ArrayList<>();
            int order = 0; // Порядок следования в списке
            for (String name : channelNames) {
                // Incremented before use, so the first playlist name gets order 1.
                order++;
                ChannelContainer container = new ChannelContainer(name, order);
                // Поиск а установленных списках
                for (ChannelContainer currentSet : currentSets) {
                    // Only the first installed set whose name matches is used. Copies of the
                    // channels from that set get this playlist position and name.
                    if (currentSet.matchesName(name)) {
                        int size = currentSet.getChannels().size();
                        for (int j = 0; j < size; j++) {
                            ChannelExt channelExt = currentSet.getChannel(j).copy();
                            channelExt.setOrder(order);
                            channelExt.setPlaylistName(name);
                            container.addChannel(channelExt);
                        }
                        break;
                    }
                }
                // Zero matches mark the entry NOT_FOUND and leave it unchecked, one match gives
                // FOUND, and more give FOUND_WITH_ALT. Both found states start checked, so
                // finish() includes them even without any edit.
                int size = container.getChannels().size();
                if (size == 0) {
                    // Не найден канал
                    container.setState(ChannelContainer.FoundState.NOT_FOUND);
                } else {
                    if (size == 1) {
                        // Найден один канал
                        container.setState(ChannelContainer.FoundState.FOUND);
                    } else {
                        // Будет предложен выбор из перечня
                        container.setState(ChannelContainer.FoundState.FOUND_WITH_ALT);
                    }
                    container.checked = true;
                }
                result.add(container);
            }
            // Все каналы для выбора вручную
            ChannelsSetsStorage storage = new ChannelsSetsStorage(getApplicationContext());
            // restChannels is assigned here on the background thread and read later, when a pick
            // dialog asks for channels to edit.
            restChannels = storage.getAllChannels(getApplicationContext());
            storage.close();
            return result;
        }

    }

}
