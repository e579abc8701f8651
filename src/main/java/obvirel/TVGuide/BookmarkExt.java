/*
 * Bookmark record that travels in bundles as a Parcelable. It holds the title, time span, checked
 * and flagged states, list position, and the ids of its channels and alternative channels.
 * Equality compares titles only, so two bookmarks with the same title count as one in equals-based
 * lookups such as List.contains.
 */
package obvirel.TVGuide;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookmarkExt implements Parcelable {

    private int bookmarkId;
    private String title;
    private boolean checked;
    private int startTime;
    private int endTime;
    private int position;
    private boolean added = false;
    private boolean flagged = false;
    /**
     * Created empty here so the parcel constructor's readList can fill them and the add methods
     * need no null check.
     */
    private ArrayList<Integer> channelIds = new ArrayList<>();
    private ArrayList<Integer> altChannelIds = new ArrayList<>();

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    protected BookmarkExt(Parcel in) {
        bookmarkId = in.readInt();
        title = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
        checked = in.readByte() != 0;
        position = in.readInt();
        added = in.readByte() != 0;
        flagged = in.readByte() != 0;
        in.readList(channelIds, Integer.class.getClassLoader());
        in.readList(altChannelIds, Integer.class.getClassLoader());
    }

    public static final Creator<BookmarkExt> CREATOR = new Creator<BookmarkExt>() {
        @Override
        public BookmarkExt createFromParcel(Parcel in) {
            return new BookmarkExt(in);
        }

        @Override
        public BookmarkExt[] newArray(int size) {
            return new BookmarkExt[size];
        }
    };

    /**
     * Title-only bookmark marked added and checked, with id, times and position left at zero.
     */
    public BookmarkExt(String title) {
        this.title = title;
        this.added = true;
        this.checked = true;
    }

    public BookmarkExt(String title, int startTime, int endTime, boolean checked, int position) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.checked = checked;
        this.position = position;
    }

    public void addAltChannelId(int id) {
        altChannelIds.add(id);
    }

    public void addChannelId(int id) {
        channelIds.add(id);
    }

    /**
     * Returns the live list, so a caller's changes alter this bookmark.
     */
    public ArrayList<Integer> getAltChannelIds() {
        return altChannelIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Case-sensitive title comparison. The other bookmark's title must not be null, or the
        // call throws.
        return obj != null && obj instanceof BookmarkExt && ((BookmarkExt) obj).getTitle().equals(getTitle());
    }

    public ArrayList<Integer> getChannelIds() {
        return channelIds;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getBookmarkId() {
        return bookmarkId;
    }

    public String getTitle() {
        return title;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void addAllAltChannelIds(ArrayList<Integer> ids) {
        altChannelIds.addAll(ids);
    }

    public void addAllChannelIds(ArrayList<Integer> ids) {
        channelIds.addAll(ids);
    }

    public void setBookmarkId(int id) {
        bookmarkId = id;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookmarkId);
        dest.writeString(title);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        // Each boolean travels as one byte, 1 or 0, and is read back as != 0.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(position);
        dest.writeByte((byte) (added ? 1 : 0));
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeList(channelIds);
        dest.writeList(altChannelIds);
    }
}
