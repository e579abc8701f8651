/*
 * Lists the saved smart TVs in a RecyclerView and stores three remote-control switches in the
 * default SharedPreferences. Devices are added through TVDevicePickerDialog and removed through
 * SmartTVDeleteDialog, and each change is written to SmartTVDatabase. The smartTVs list is shared
 * with the adapter, so every change edits the list first and then notifies the adapter. onStart
 * reloads rows from the database and merges in only the ones not already shown. removeSmartTV
 * depends on selectedPosition, which deleteClickListener sets before the delete dialog opens.
 */
package obvirel.TVGuide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import common.BaseActivity;
import common.DeviceInfo;
import common.HelpDialogFragment;
import ta.SmartTVAdapter;
import common.SmartTVDatabase;

import wa.SmartTVDeleteDialog;

public class SmartTVActivity extends BaseActivity implements View.OnClickListener, TVDevicePickerDialog.TVDevicePickerListener {
    /**
     * Handed to SmartTVAdapter in onCreate; every add or remove below edits this list and then
     * calls the matching adapter notify method.
     */
    private ArrayList<DeviceInfo> smartTVs = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Adapter position of the row whose delete control was last clicked; written by
     * deleteClickListener and read by removeSmartTV.
     */
    private int selectedPosition;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floating_button_plus:

                // The chosen device comes back through addSmartTV, which implements
                // TVDevicePickerListener.
                TVDevicePickerDialog.newInstance().show(getSupportFragmentManager(), "TVDevicePicker");

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_tv_activity_layout);
        initToolbar(true, true);
        setFloatingButtonListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.listView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // deleteClickListener is a field initializer, so it is already assigned when onCreate runs
        // even though it is declared further down.
        adapter = new SmartTVAdapter(smartTVs, deleteClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final SwitchCompat switch1 = (SwitchCompat) findViewById(R.id.switch1);
        // Each switch is restored before its listener is attached, so restoring the saved state
        // here does not write the preference back again.
        switch1.setChecked(prefs.getBoolean("tv_remote_control_key", false));
        final SwitchCompat switch2 = (SwitchCompat) findViewById(R.id.switch2);
        switch2.setChecked(prefs.getBoolean("tv_remote_sound_key", false));
        // Sound and left-panel switches stay disabled unless remote control is on; their own saved
        // values are kept while they are disabled.
        switch2.setEnabled(switch1.isChecked());
        final SwitchCompat switch3 = (SwitchCompat) findViewById(R.id.switch3);
        switch3.setChecked(prefs.getBoolean("tv_remote_left_panel_buttons_key", false));
        switch3.setEnabled(switch1.isChecked());
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                /* dependent switches are only available while remote control is on */
                switch2.setEnabled(b);
                switch3.setEnabled(b);
                /* save preference */
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("tv_remote_control_key", b).apply();
            }
        });
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                /* save sound control preference */
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("tv_remote_sound_key", b).apply();
            }
        });
        switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                /* save left panel buttons preference */
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("tv_remote_left_panel_buttons_key", b).apply();
            }
        });
    }

    /**
     * Shows the placeholder text only while the adapter has no rows; called after every load,
     * insert and removal.
     */
    private void updateEmptyView() {
        View emptyTV = findViewById(R.id.emptyTextView1);
        if (adapter.getItemCount() == 0) {
            emptyTV.setVisibility(View.VISIBLE);
        } else {
            emptyTV.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smart_tv_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The advanced and channels items start their screens and then break to super, while
            // help returns true directly.
            case R.id.advancedItem:
                Intent intent = new Intent(this, SmartTVAdvancedPreferencesActivity.class);
                startActivity(intent);
                break;
            case R.id.channelsItem:
                Intent intent1 = new Intent(this, ChannelsFromSmartTVActivity.class);
                startActivity(intent1);
                break;
            case R.id.helpMenuItem:
                HelpDialogFragment.newInstance(R.xml.smart_tv_help).show(getSupportFragmentManager(), "HelpDialog");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads all rows, drops any already in smartTVs (matched by DeviceInfo equality), and appends
     * the rest. Because this runs in every onStart, returning to the screen does not duplicate
     * entries.
     */
    private void loadSmartTVs() {
        SmartTVDatabase db = new SmartTVDatabase(getApplicationContext());
        ArrayList<DeviceInfo> list = db.getAll();
        db.close();
        list.removeAll(smartTVs);
        smartTVs.addAll(list);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void addSmartTV(DeviceInfo smartTV) {
        // A null pick is ignored; a device already in the list shows a toast and is not saved
        // again.
        if (smartTV != null) {
            if (!smartTVs.contains(smartTV)) {

                smartTVs.add(smartTV);
                // The new item is appended, so its position is size - 1; for example, a list of 2
                // gets the new item at position 2.
                adapter.notifyItemInserted(smartTVs.size() - 1);
                updateEmptyView();

                SmartTVDatabase db = new SmartTVDatabase(getApplicationContext());
                db.insert(smartTV);
                db.close();
            } else {
                Toast.makeText(this, R.string.smart_tv_allready_exists, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requires selectedPosition to still index the list; an out-of-range value makes
     * ArrayList.remove throw IndexOutOfBoundsException.
     */
    public void removeSmartTV() {
        DeviceInfo deviceInfo = smartTVs.remove(selectedPosition);
        adapter.notifyItemRemoved(selectedPosition);
        updateEmptyView();

        SmartTVDatabase db = new SmartTVDatabase(getApplicationContext());
        db.delete(getApplicationContext(), deviceInfo);
        db.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadSmartTVs();
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position is remembered here because the dialog receives only the TV's name, and
            // removeSmartTV later needs the index.
            selectedPosition = recyclerView.getChildAdapterPosition(view);
            SmartTVDeleteDialog.Companion.newInstance(smartTVs.get(selectedPosition).getName()).show(getSupportFragmentManager(), "SmartTVDeleteDialog");
        }
    };
}
