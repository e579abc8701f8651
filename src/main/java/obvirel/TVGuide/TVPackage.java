/*
 * Parcelable value holding a package name and its enabled flag, so it can travel in Intents and be
 * nested inside TVProvider.
 */
package obvirel.TVGuide;

import android.os.Parcel;
import android.os.Parcelable;

public class TVPackage implements Parcelable {

    public String name;
    public boolean enabled;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the read order in the Parcel constructor: name first, then the
        // flag byte.
        parcel.writeString(name);
        // Parcel has no boolean field here, so the flag is stored as byte 1 or 0; on read, any
        // nonzero byte means true.
        parcel.writeByte((byte) (enabled ? 1 : 0));
    }

    protected TVPackage(Parcel in) {
        name = in.readString();
        enabled = in.readByte() != 0;
    }

    public static final Creator<TVPackage> CREATOR = new Creator<TVPackage>() {
        @Override
        public TVPackage createFromParcel(Parcel in) {
            return new TVPackage(in);
        }

        @Override
        public TVPackage[] newArray(int size) {
            return new TVPackage[size];
        }
    };
}
