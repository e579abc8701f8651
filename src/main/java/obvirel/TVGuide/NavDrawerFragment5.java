/*
 * Shows the channels of one channel set as a grid of numbered icons in the navigation drawer, with
 * a spinner for switching between sets. showChannelSets stores the sets, picks one through
 * selectChannelSet, then wires up the grid adapter, the click listeners and the spinner.
 * selectChannelSet refills channels and calls the inherited filterChannels, and the grid adapter
 * then reads visibleChannels and channelCount. A grid tap maps the visible channel back to its
 * index in the full set and passes it to MainActivity, and spinner picks also go to MainActivity.
 * onCreateView must run first, since the other methods use the views it finds.
 */
package obvirel.TVGuide;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class NavDrawerFragment5 extends BaseNavDrawerFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private GridViewWithFastScroll channelGrid;
    private Spinner channelSetSpinner;

    @Override
    public void selectChannelSet(int pos) {
        // selectedSet is stored even when there are no sets; channels then becomes an empty list,
        // so filtering has nothing to show.
        selectedSet = pos;

        if (!channelSets.isEmpty()) {
            channels = channelSets.get(selectedSet).getChannels();
        } else {
            channels = new ArrayList<>();
        }

        filterChannels();

        // The fast-scroll thumb is forced visible only when the filtered list has at least one
        // channel.
        channelGrid.setFastScrollAlwaysVisible(!visibleChannels.isEmpty());
    }

    @Override
    public void showChannelSets(ArrayList<ChannelsSetExt> channelSets, int selectedSet) {
        this.channelSets = channelSets;

        // The selection runs before the grid adapter is created, so the adapter's first count sees
        // the state that filterChannels just left.
        selectChannelSet(selectedSet);

        channelAdapter = new ChannelGridAdapter();
        channelGrid.setAdapter(channelAdapter);
        // Columns are a third wider than the channel icons
        channelGrid.setColumnWidth(iconSize * 4 / 3);
        // The column count comes from the grid width. For example, with iconSize 48 each column is
        // 64 px wide, so a 320 px grid fits about five columns before spacing.
        channelGrid.setNumColumns(GridView.AUTO_FIT);
        channelGrid.setOnItemClickListener(this);
        // The host activity must implement ChannelLongClickProvider, or this cast throws
        // ClassCastException.
        channelGrid.setOnItemLongClickListener(((ChannelLongClickProvider)getActivity()).getChannelLongClickListener());
        initList();

        if (!channelSets.isEmpty()) {
            channelSetSpinner.setAdapter(new ChannelSetAdapter());
            // The selection is applied before the listener is attached. With no sets, the spinner
            // is hidden and gets no listener.
            channelSetSpinner.setSelection(selectedSet);
            channelSetSpinner.setOnItemSelectedListener(this);
            channelSetSpinner.setVisibility(View.VISIBLE);
        } else {
            channelSetSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    void scrollToEnd() {
        channelGrid.setSelection(channelCount - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root layout params are not taken from
        // container.
        View view = inflater.inflate(R.layout.nav_drawer_fragment_5_layout, null);

        channelGrid = (GridViewWithFastScroll)view.findViewById(R.id.gridView);
        // searchView and channelGrid are both assigned before initViews(view) is called.
        searchView = (SearchView)view.findViewById(R.id.search_view);
        initViews(view);
        channelSetSpinner = (Spinner)view.findViewById(R.id.spinner);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideDrawer();

        // The visible position is turned into an index in the selected set's full channel list
        // with an equals-based lookup. A result of -1 opens nothing, but the drawer has already
        // been hidden.
        int channelPos = channelSets.get(selectedSet).getChannels().indexOf(visibleChannels.get(position));

        if (channelPos >= 0) {
            ((MainActivity)getActivity()).showChannel(channelPos);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity)getActivity()).onChannelSetSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private class ChannelGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from channelCount rather than visibleChannels.size(), so the two
            // must agree or getItem goes out of range.
            return channelCount;
        }

        @Override
        public Object getItem(int position) {
            return visibleChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            ChannelExt channel = (ChannelExt)getItem(position);

            // The icon size and text size are applied only when a view is inflated, because
            // recycled views keep them.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.nav_drawer_list_item_5, null);
                viewHolder = new ViewHolder();

                viewHolder.channelNumberView = (TextView)convertView.findViewById(R.id.dr_channelNumber);
                viewHolder.channelIconView = (ImageView)convertView.findViewById(R.id.dr_channelIcon);
                convertView.setTag(viewHolder);

                viewHolder.channelNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.channelIconView.getLayoutParams();
                params.height = iconSize;
                params.width = iconSize;
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.channelNumberView.setText(String.valueOf(channel.getNumber()));
            ImageLoader.loadIcon(getActivity(), channel.getIconName(), viewHolder.channelIconView, iconSize);
            // indexOf returns the first equal channel, so this matches position unless the visible
            // list holds duplicates.
            viewHolder.index = visibleChannels.indexOf(channel);

            return convertView;
        }

        private class ViewHolder {
            public TextView channelNumberView;
            public ImageView channelIconView;
            public int index;
        }
    }

    private class ChannelSetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getView draws the closed spinner and getDropDownView draws each row of the open
            // list, both showing the set's name.
            return channelSets.size();
        }

        @Override
        public Object getItem(int position) {
            return channelSets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The text size is set only at inflation; reused views keep it.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
                ((TextView)convertView.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

            ((TextView)convertView.findViewById(android.R.id.text1)).setText(((ChannelsSetExt)getItem(position)).getName());

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_dropdown_item, parent, false);
                ((CheckedTextView)convertView.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

            ((CheckedTextView)convertView.findViewById(android.R.id.text1)).setText(((ChannelsSetExt)getItem(position)).getName());

            return convertView;
        }
    }
}
