/*
 * Fills the navigation drawer with one list that holds both the channel sets and the channels of
 * the current set, and routes taps on them to MainActivity. The list data lives in fields of
 * BaseChannelsFragment. setChannelsSets stores the sets and picks one before it builds the
 * adapter, so shownChannels is ready when the adapter first counts rows. Rows follow a fixed
 * layout: a header at 0, one row per set at 1 to setsCount, a second header at setsCount + 1, and
 * shown channels from setsCount + 2 on.
 */
package obvirel.TVGuide;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavDrawerFragment extends BaseChannelsFragment implements AdapterView.OnItemClickListener {

    private int listMargin;
    private ListViewWithFastScroll listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The margin preference is in dp, default 15, and is converted to pixels once for the
        // channel name rows.
        int margins = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("MAIN_MARGINS", 15);
        listMargin = DisplayUtils.dpToPx((Context) getActivity(), (float) margins);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.nav_drawer_fragment_layout, null);

        listView = (ListViewWithFastScroll) v.findViewById(R.id.listView);

        searchView = (SearchView) v.findViewById(R.id.search_view);
        initViews(v);

        return v;
    }

    @Override
    public void setChannelsSet(int ch_templ_id) {
        // With no sets an empty list is used; otherwise ch_templ_id must be a valid index into
        // channelsSets.
        currentSetIndex = ch_templ_id;
        if(!channelsSets.isEmpty()){
            currentSetChannels = channelsSets.get(currentSetIndex).getChannels();
        } else {
            currentSetChannels = new ArrayList<>();
        }
        updateShownChannels();
        // The fast-scroll bar is pinned visible only while some channel is shown.
        listView.setFastScrollAlwaysVisible(!shownChannels.isEmpty());
    }

    @Override
    public void setChannelsSets(ArrayList<ChannelsSetExt> sets, int ch_templ_id){
        channelsSets = sets;
        setChannelsSet(ch_templ_id);
        // Built after setChannelsSet so the adapter's row count already includes the shown
        // channels.
        adapter = new ChannelsAdapter();
        listView.setAdapter(adapter);
        // The host activity supplies the long-click listener and must implement
        // LongClickListenerProvider; any other activity makes the cast that follows throw
        // ClassCastException.
        listView.setOnItemClickListener(this);
        //noinspection unchecked
        listView.setOnItemLongClickListener(((LongClickListenerProvider)getActivity()).getOnItemLongClickListener());
        onChannelsSetsLoaded();
    }

    @Override
    void scrollToChannels(){
        // setsCount + 2 is the first channel row: with 3 sets it selects position 5, just after
        // the channels header.
        listView.setSelection(channelsSets.size() + 2);
    }

    private class ChannelsAdapter extends BaseAdapter{

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            int chSetNameViewType = 0;
            int drawerChannelsViewType = 1;
            int drawerChSetsViewType = 2;
            int channelViewType = 3;
            int invalidViewType = -1;
            int setsCount = channelsSets.size();
            int firstChannelPosition = setsCount + 2;

            // Trace with 3 sets: firstChannelPosition is 5, so position 0 is the set header, 1 to
            // 3 are sets, 4 is the channel header and 5 onward are channels. The offsets cancel,
            // giving 0, 1 to setsCount, setsCount + 1, and setsCount + 2 onward; only negative
            // positions reach -1.
            if(position == (firstChannelPosition - 2 - setsCount))
                return chSetNameViewType;
            else if(position >= (firstChannelPosition - 1 - setsCount) && position < (firstChannelPosition - 1))
                return drawerChannelsViewType;
            else if(position == (firstChannelPosition - 1))
                return drawerChSetsViewType;
            else if(position >= firstChannelPosition)
                return channelViewType;
            else
                return invalidViewType;
        }

        @Override
        public boolean isEnabled(int position){
            int chSetNameViewType = 0;
            int drawerChannelsViewType = 1;
            int drawerChSetsViewType = 2;
            int channelViewType = 3;

            int chTypePosition = getItemViewType(position);
            // Both headers are disabled, so ListView gives them no clicks or selection; set rows,
            // channel rows and any other type are enabled.
            if(chTypePosition == chSetNameViewType)
                return false;
            else if(chTypePosition == drawerChannelsViewType)
                return true;
            else if(chTypePosition == drawerChSetsViewType)
                return false;
            else if(chTypePosition == channelViewType)
                return true;
            else
                return true;
        }

        @Override
        public int getCount() {
            // An empty set list shows nothing, not even the headers. Otherwise the two headers add
            // 2, so 3 sets and 10 shown channels give 15 rows.
            if(channelsSets.isEmpty())
                return 0;
            else
                return channelsSets.size() + shownChannelsCount + 2;
        }

        @Override
        public Object getItem(int position) {
            switch (getItemViewType(position)){
                case 0:
                    return getResources().getString(R.string.channels_sets_drawer);
                case 1:
                    // Set rows start at position 1, so position - 1 is the set index.
                    return channelsSets.get(position - 1).getName();
                case 2:
                    return getResources().getString(R.string.channels_drawer);
                case 3:
                    // Channel rows start after the sets and both headers, at setsCount + 2.
                    int startChannelsPosition = channelsSets.size() + 2;
                    return shownChannels.get(position - startChannelsPosition);
                default:
                    return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ListView recycles convertView only among rows of the same type, as getViewTypeCount
            // reports four types, so each case can reuse the view it inflated.
            switch (getItemViewType(position)){
                case 0:
                    if(convertView == null){
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        convertView = inflater.inflate(R.layout.nav_drawer_list_header, null);
                    }
                    TextView text5 =(TextView) convertView.findViewById(R.id.textView1);
                    text5.setText(R.string.channels_sets_drawer);
                    break;
                case 1:
                    if(convertView == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        convertView = inflater.inflate(R.layout.nav_drawer_channelsset_item, null);
                        CheckedTextView cb = (CheckedTextView)convertView.findViewById(android.R.id.text1);
                        // Text size is set only on inflation because a recycled row keeps it.
                        cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    }
                    CheckedTextView channelsSetView = (CheckedTextView)convertView.findViewById(android.R.id.text1);
                    channelsSetView.setText(channelsSets.get(position - 1).getName());
                    // Checks only the row of the current set.
                    channelsSetView.setChecked( position - 1 == currentSetIndex);
                    break;
                case 2:
                    if(convertView == null){
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        convertView = inflater.inflate(R.layout.nav_drawer_list_header, null);
                    }
                    TextView text4 =(TextView) convertView.findViewById(R.id.textView1);
                    text4.setText(R.string.channels_drawer);
                    break;
                case 3:
                    int startChannelsPosition = channelsSets.size() + 2;
                    final ChannelExt iItem = shownChannels.get(position - startChannelsPosition);
                    ViewHolder holder;

                    if(convertView == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        convertView = inflater.inflate(R.layout.nav_drawer_list_item, null);

                        // The holder caches the three child views in the row's tag, and text
                        // sizes, margins and icon dimensions are applied once here. Recycled rows
                        // take the else branch and keep them.
                        holder = new ViewHolder();
                        holder.channelNumberView = (TextView) convertView.findViewById(R.id.dr_channelNumber);
                        holder.channelNameView = (TextView) convertView.findViewById(R.id.dr_channelName);
                        holder.channelIconView = (ImageView) convertView.findViewById(R.id.dr_channelIcon);
                        convertView.setTag(holder);

                        holder.channelNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        holder.channelNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                        LinearLayout.LayoutParams nameLayoutParams =
                                (LinearLayout.LayoutParams) holder.channelNameView.getLayoutParams();
                        nameLayoutParams.topMargin = listMargin;
                        nameLayoutParams.bottomMargin = listMargin;

                        LinearLayout.LayoutParams iconLayoutParams =
                                (LinearLayout.LayoutParams) holder.channelIconView.getLayoutParams();
                        iconLayoutParams.height = iconSize;
                        iconLayoutParams.width = iconSize;
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    holder.channelNumberView.setText(iItem.getDisplayNumber());
                    ImageLoader.loadIcon(getActivity(), iItem.getIcon(), holder.channelIconView, iconSize);
                    holder.channelNameView.setText(iItem.getName());
                    // indexOf returns the first equal channel, so with duplicates this can differ
                    // from position - startChannelsPosition.
                    holder.position = shownChannels.indexOf(iItem);
                    break;
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView channelNumberView;
            public TextView channelNameView;
            public ImageView channelIconView;
            public int position;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onDrawerItemClicked();
        int startChannelsPosition = channelsSets.size() + 2;
        // Covers positions 0 to setsCount. Since the set header at 0 is disabled, taps arrive for
        // 1 to setsCount and select set indices 0 to setsCount - 1. The channel header at
        // setsCount + 1 matches neither branch.
        if(position >= 0 && position < startChannelsPosition - 1){
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.selectChannelsSet(position - 1);
        } else if(position >= startChannelsPosition) {
            // Maps the tapped shown channel back to its index in the full channel list of the
            // current set; with 3 sets, position 7 is shown channel 2. A channel not found there,
            // index -1, is ignored.
            int channelIndex = channelsSets.get(currentSetIndex).getChannels().indexOf(shownChannels.get(position - startChannelsPosition));
            if(channelIndex >= 0) {
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.selectChannel(channelIndex);
            }
        }
    }
}
