/*
 * Parcelable value holding a provider's id, name and TVPackage array, written and read field by
 * field in the same fixed order.
 */
package obvirel.TVGuide;

import android.os.Parcel;
import android.os.Parcelable;

public class TVProvider implements Parcelable
{
    public int id;
    public String name;
    public TVPackage[] packages;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        // The packages array is written as a typed array; a null array is written as a length of
        // -1 and comes back null from createTypedArray.
        parcel.writeTypedArray(packages, i);
    }

    protected TVProvider(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // TVPackage.CREATOR rebuilds each element, so the element type must match what
        // writeTypedArray wrote.
        packages = in.createTypedArray(TVPackage.CREATOR);
    }

    public static final Creator<TVProvider> CREATOR = new Creator<TVProvider>() {
        @Override
        public TVProvider createFromParcel(Parcel in) {
            return new TVProvider(in);
        }

        @Override
        public TVProvider[] newArray(int size) {
            return new TVProvider[size];
        }
    };
}
