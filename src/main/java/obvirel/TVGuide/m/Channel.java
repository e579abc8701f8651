/*
 * Parcelable value describing a channel, with copyChannelId as its sole identity for equals and
 * hashCode. The full constructor rejects null strings. The mask constructor fills defaults by bit
 * before delegating to it. Only timeShift can change after construction. writeToParcel and
 * Creator.createFromParcel use the same field order, so a Channel survives a round trip through a
 * Parcel.
 */
package obvirel.TVGuide.m;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Channel implements Parcelable {
    public static final Parcelable.Creator<Channel> CREATOR = new Creator();

    private final int dbId;

    private final String channelId;

    /**
     * The identity key for equals and hashCode. The mask constructor sets it to channelId when bit
     * 4 is set.
     */
    private final String copyChannelId;

    private final String name;

    /**
     * Set to name when bit 0x10 of the mask constructor is set.
     */
    private final String baseName;

    private final int number;

    /**
     * The only mutable field. Changing it affects neither equals nor hashCode.
     */
    private int timeShift;

    /**
     * Defaults to -1 in the mask constructor when bit 0x80 is set.
     */
    private final int position;


    public Channel(int dbId,
                   String channelId,
                   String copyChannelId,
                   String name,
                   String baseName,
                   int number,
                   int timeShift,
                   int position) {
        // Any null string throws here before any field is assigned.
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        Intrinsics.checkNotNullParameter(copyChannelId, "copyChannelId");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(baseName, "baseName");
        this.dbId = dbId;
        this.channelId = channelId;
        this.copyChannelId = copyChannelId;
        this.name = name;
        this.baseName = baseName;
        this.number = number;
        this.timeShift = timeShift;
        this.position = position;
    }

    // Default-arguments constructor: each set bit in mask selects the default for that parameter
    public Channel(int dbId, String channelId, String copyChannelId, String name, String baseName, int number,
                   int timeShift, int position, int mask, DefaultConstructorMarker marker) {
        // For example, mask 0x15 gives dbId -1, copyChannelId = channelId and baseName = name.
        // Bits 2, 8 and 0x20 are not checked, so channelId, name and number always pass through
        // unchanged.
        this((mask & 1) != 0 ? -1 : dbId, channelId, (mask & 4) != 0 ? channelId : copyChannelId, name,
                (mask & 0x10) != 0 ? name : baseName, number,
                (mask & 0x40) != 0 ? 0 : timeShift, (mask & 0x80) != 0 ? -1 : position);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Two channels with different dbId, name or timeShift are equal when their copyChannelId
     * strings match.
     */
    public boolean equals(Object other) {
        if (other instanceof Channel) {
            return Intrinsics.areEqual(copyChannelId, ((Channel) other).copyChannelId);
        }
        return false;
    }

    public final String getChannelId() {
        return channelId;
    }

    public final String getCopyChannelId() {
        return copyChannelId;
    }

    public int hashCode() {
        // Consistent with equals, because both use only copyChannelId.
        return copyChannelId.hashCode();
    }

    public final int getDbId() {
        return dbId;
    }

    public final String getName() {
        return name;
    }

    public final String getBaseName() {
        return baseName;
    }

    public final int getNumber() {
        return number;
    }

    public final int getPosition() {
        return position;
    }

    public final int getTimeShift() {
        return timeShift;
    }

    /**
     * The hash does not change here, so a Channel held in a HashSet or used as a HashMap key can
     * still be found after its time shift changes.
     */
    public final void setTimeShift(int value) {
        timeShift = value;
    }

    public String toString() {
        return "Channel(dbId=" + dbId + ", channelId=" + channelId + ", copyChannelId=" + copyChannelId + ", name=" + name + ", baseName=" + baseName +
                ", number=" + number + ", timeShift=" + timeShift + ", position=" + position + ')';
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // The write order must match the read order in createFromParcel. Reordering either side
        // swaps fields on unparcel.
        out.writeInt(dbId);
        out.writeString(channelId);
        out.writeString(copyChannelId);
        out.writeString(name);
        out.writeString(baseName);
        out.writeInt(number);
        out.writeInt(timeShift);
        out.writeInt(position);
    }

    public static final class Creator implements Parcelable.Creator<Channel> {
        public final Channel createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads in the same order writeToParcel wrote. A null string read back would fail the
            // constructor's null checks.
            return new Channel(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
            );
        }

        public final Channel[] newArray(int size) {
            return new Channel[size];
        }
    }
}
