/*
 * A channel as edited in the channel list: base, original and display names, number, offset, sort
 * order, selection and a key. The key alone decides equals and hashCode. It starts as the base
 * name and changes through buildKey, setKey or addSuffix, so two entries for the same base channel
 * stop being equal once their keys differ.
 */
package obvirel.TVGuide;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelExt implements Parcelable {
    public static final Creator<ChannelExt> CREATOR = new Creator<ChannelExt>() {
        @Override
        public ChannelExt createFromParcel(Parcel in) {
            return new ChannelExt(in);
        }

        @Override
        public ChannelExt[] newArray(int size) {
            return new ChannelExt[size];
        }
    };
    private int channelId;
    private int groupId;
    private String baseName = "";
    private String originalName = "";
    private String name = "";
    private int number = 0;
    private int offset = 0;
    private int sortOrder = 0;
    private String key = "";
    private boolean selected = false;
    /**
     * -1 until a caller assigns it; it is carried through the parcel.
     */
    public int index = -1;
    /** The name the channel has in an imported playlist. */
    private String playlistName;
    /**
     * Field order must match writeToParcel exactly.
     */
    protected ChannelExt(Parcel in) {
        channelId = in.readInt();
        groupId = in.readInt();
        baseName = in.readString();
        originalName = in.readString();
        name = in.readString();
        number = in.readInt();
        offset = in.readInt();
        sortOrder = in.readInt();
        key = in.readString();
        selected = in.readByte() != 0;
        index = in.readInt();
    }

    public ChannelExt(String baseName, String originalName, String name, int number) {
        this.baseName = baseName;
        this.originalName = originalName;
        this.name = name;
        this.number = number;
        // Until buildKey, setKey or addSuffix runs, the key equals baseName, and hasCustomKey
        // reports false.
        this.key = baseName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void buildKey() {
        // Base name "abc" with channel id 7 gives key "abc_7". Call it after setChannelId, since
        // an unset id gives "abc_0".
        key = baseName + "_" + channelId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the keys are compared; names, numbers and offsets play no part. A null key on this
        // side throws, while hashCode maps a null key to 0.
        return obj instanceof ChannelExt && getKey().equals(((ChannelExt)obj).getKey());
    }

    @Override
    public int hashCode() {
        String k = getKey();
        return k == null ? 0 : k.hashCode();
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getBaseName() { return baseName; }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Keeps ids, offset and key so the copy equals this channel; selected, sort order, index and
     * playlist name start at their defaults.
     */
    public ChannelExt copy() {
        ChannelExt channelExt = new ChannelExt(baseName, originalName, name, number);
        channelExt.setChannelId(channelId);
        channelExt.setGroupId(groupId);
        channelExt.setOffset(offset);
        channelExt.setKey(key);
        return channelExt;
    }

    public String getKey() { return key; }

    public int getChannelId() { return channelId; }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasCustomKey() {
        // True once the key differs from the base name, for example after buildKey gives "abc_7".
        return !baseName.equals(key);
    }

    public boolean isNameChanged() {
        // True once setName gave a display name other than originalName, with case counted.
        return !name.equals(originalName);
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setKey(String key) { this.key = key; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeInt(groupId);
        dest.writeString(baseName);
        dest.writeString(originalName);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeInt(offset);
        dest.writeInt(sortOrder);
        dest.writeString(key);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(index);
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /** Appends a suffix to the key, so the channel no longer equals its original. */
    public void addSuffix(String suffix) {
        // Suffix "hd" on key "abc_7" gives "abc_7_hd", and each further call adds another segment.
        key = key + "_" + suffix;
    }

    /**
     * Same flag as setSelected, which is also what isSelected reads.
     */
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    /**
     * Same value as setSortOrder, read back through getSortOrder.
     */
    public void setOrder(int order) {
        setSortOrder(order);
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }
}
