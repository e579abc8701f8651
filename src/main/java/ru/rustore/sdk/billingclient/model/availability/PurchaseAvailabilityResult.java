/*
 * Models the outcome of a purchase-availability check as one of two Parcelable variants. Available
 * carries an optional user id, and Unavailable carries a required Throwable cause. Each variant
 * builds equality, hashing and its string form from that single field. Each also writes the field
 * to a Parcel so the result can travel in a Bundle, and its CREATOR must read back exactly the
 * layout written here.
 */
package ru.rustore.sdk.billingclient.model.availability;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public abstract class PurchaseAvailabilityResult implements Parcelable {

    public static final class Available extends PurchaseAvailabilityResult {
        public static final Parcelable.Creator<Available> CREATOR = new AvailableCreator();

        /**
         * May be null; a null id is handled separately in hashCode and writeToParcel, so callers
         * must not assume a number is present.
         */
        public final Long userId;

        public Available(Long userId) {
            this.userId = userId;
        }

        @Override // android.os.Parcelable
        public final int describeContents() {
            return 0;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Available)) {
                return false;
            }
            return q9.a_2.E(this.userId, ((Available) obj).userId);
        }

        @Override
        public final int hashCode() {
            Long userId = this.userId;
            // A null id hashes to 0, the same as Long 0, so Available(null) and Available(0L)
            // share a hash code while still being unequal.
            if (userId == null) {
                return 0;
            }
            return userId.hashCode();
        }

        @Override
        public final String toString() {
            return "Available(userId=" + this.userId + ')';
        }

        @Override // android.os.Parcelable
        public final void writeToParcel(Parcel out, int flags) {
            q9.a_2.V(out, "out");
            Long userId = this.userId;
            // A presence flag comes first: null is written as the single int 0, while an id of 42
            // becomes int 1 followed by long 42, so a reader has to check the flag before reading
            // a long.
            if (userId == null) {
                out.writeInt(0);
                return;
            }
            out.writeInt(1);
            out.writeLong(userId.longValue());
        }
    }

    public static final class Unavailable extends PurchaseAvailabilityResult {
        public static final Parcelable.Creator<Unavailable> CREATOR = new UnavailableCreator();

        public final Throwable cause;

        public Unavailable(Throwable cause) {
            q9.a_2.V(cause, "cause");
            this.cause = cause;
        }

        @Override // android.os.Parcelable
        public final int describeContents() {
            return 0;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Unavailable)) {
                return false;
            }
            return q9.a_2.E(this.cause, ((Unavailable) obj).cause);
        }

        @Override
        public final int hashCode() {
            // Throwable does not override equals or hashCode, so unless the cause's class does,
            // two distinct causes with the same message are unequal.
            return this.cause.hashCode();
        }

        @Override
        public final String toString() {
            return "Unavailable(cause=" + this.cause + ')';
        }

        @Override // android.os.Parcelable
        public final void writeToParcel(Parcel out, int flags) {
            q9.a_2.V(out, "out");
            // The cause goes through Java serialization, so the write fails unless every object
            // the cause references is serializable too.
            out.writeSerializable(this.cause);
        }
    }
}
