/*
 * Groups the candidate channels found for one channel name, along with extra names to match
 * against, the index of the chosen channel and how well the name matched. Containers are
 * Parcelable so a list of them can pass through saved state. Name matching ignores case.
 */
package obvirel.TVGuide;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChannelContainer implements Parcelable {

    enum MatchState {
        FOUND,
        FOUND_WITH_ALT,
        NOT_FOUND
    }

    private String name;
    private ArrayList<ChannelExt> channels;
    private ArrayList<String> channelNames;
    private int channelNumber;
    /**
     * Index into channels of the chosen one. clearChannels sets it to -1, so getSelectedChannel
     * throws until a new index is set.
     */
    private int selectedIndex = 0;
    private MatchState matchState;
    public boolean modified = false;

    /** The M3U import's match states. */
    public enum FoundState {
        FOUND,
        FOUND_WITH_ALT,
        NOT_FOUND
    }

    private FoundState state;
    /** The M3U import: the container goes into the new set. */
    public boolean checked = false;

    protected ChannelContainer(Parcel in) {
        name = in.readString();
        channels = in.createTypedArrayList(ChannelExt.CREATOR);
        channelNames = in.createStringArrayList();
        channelNumber = in.readInt();
        selectedIndex = in.readInt();
        modified = in.readByte() != 0;
        checked = in.readByte() != 0;
        int stateIndex = in.readInt();
        // -1 on the parcel stands for no state; any other value is a FoundState ordinal, so
        // reordering that enum changes how saved parcels decode.
        state = stateIndex < 0 ? null : FoundState.values()[stateIndex];
    }

    public ChannelContainer(String name, int number) {
        this.name = name;
        this.channelNumber = number;
        channels = new ArrayList<>();
        channelNames = new ArrayList<>();
    }

    public void addChannelName(String name) {
        channelNames.add(name);
    }

    public void addChannel(ChannelExt channel) {
        channels.add(channel);
    }

    public void clearChannels() {
        channels.clear();
        selectedIndex = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean containsChannelName(String channelName) {
        // Linear scan of the extra names; channelName must not be null, as it is the receiver of
        // equalsIgnoreCase.
        for (String name : channelNames) {
            if (channelName.equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * Unlike getChannel, this keeps the selected flag but not the channel id, group id or key. The
     * key restarts as the base name, so a channel with a built or suffixed key yields a copy that
     * no longer equals it.
     */
    public ChannelExt copyChannel(int index) {
        ChannelExt channel = channels.get(index);
        ChannelExt channelCopy = new ChannelExt(
                channel.getBaseName(),
                channel.getOriginalName(),
                channel.getName(),
                channel.getNumber());
        channelCopy.setOffset(channel.getOffset());
        channelCopy.setSelected(channel.isSelected());
        return channelCopy;
    }

    public ArrayList<ChannelExt> getChannels() {
        return channels;
    }

    public ChannelExt getSelectedChannel() {
        // Throws IndexOutOfBoundsException when selectedIndex is -1 or past the list end.
        return channels.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getName() {
        return name;
    }

    /** Position of the name in its playlist (1, 2, ...). */
    public int getOrder() {
        return channelNumber;
    }

    public FoundState getState() {
        return state;
    }

    public void setState(FoundState state) {
        this.state = state;
    }

    /** True when the name is this container's name or one of its other names, case ignored. */
    public boolean matchesName(String channelName) {
        return channelName.equalsIgnoreCase(name) || containsChannelName(channelName);
    }

    /** A copy of the channel at index, so a caller's changes do not reach this container. */
    public ChannelExt getChannel(int index) {
        // Carries id, group, offset and key, so it equals the stored channel, but not the selected
        // flag, sort order or playlist name.
        return channels.get(index).copy();
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public MatchState getMatchState() {
        return matchState;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setMatchState(MatchState matchState) {
        this.matchState = matchState;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in the order the parcel constructor reads them back.
        dest.writeString(name);
        dest.writeTypedList(channels);
        dest.writeStringList(channelNames);
        dest.writeInt(channelNumber);
        dest.writeInt(selectedIndex);
        dest.writeByte((byte) (modified ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(state == null ? -1 : state.ordinal());
    }

    public static final Creator<ChannelContainer> CREATOR = new Creator<ChannelContainer>() {
        @Override
        public ChannelContainer createFromParcel(Parcel in) {
            return new ChannelContainer(in);
        }

        @Override
        public ChannelContainer[] newArray(int size) {
            return new ChannelContainer[size];
        }
    };
}
