/*
 * Turns a Parcel back into one of thirty parcelable types from the Google Play services
 * account-transfer, identity, FIDO2 and U2F packages, and makes typed arrays for the same types.
 * The int kind, fixed at construction, picks the type in both createFromParcel and newArray, so
 * each creator instance serves exactly one type. Three kinds (1, 10 and 13) read a single raw
 * value. Every other kind reads a framed object: it gets an end position from l_2.a0, reads int
 * headers until the parcel position reaches that end, and routes each header's field id to a typed
 * read. Fields that never appear keep their null, 0 or false defaults, and a repeated id
 * overwrites the earlier value.
 */
package app.auth.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData;
import com.google.android.gms.auth.api.accounttransfer.zzo;
import com.google.android.gms.auth.api.accounttransfer.zzs;
import com.google.android.gms.auth.api.accounttransfer.zzw;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.ClearTokenRequest;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.RevokeAccessRequest;
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenRequest;
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult;
import com.google.android.gms.auth.api.identity.zbf;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.ErrorCode;
import com.google.android.gms.fido.fido2.api.common.FidoAppIdExtension;
import com.google.android.gms.fido.fido2.api.common.FidoCredentialDetails;
import com.google.android.gms.fido.fido2.api.common.zzu;
import com.google.android.gms.fido.u2f.api.common.ChannelIdValue;
import com.google.android.gms.fido.u2f.api.common.ErrorResponseData;
import com.google.android.gms.fido.u2f.api.common.KeyHandle;
import com.google.android.gms.fido.u2f.api.common.ProtocolVersion;
import com.google.android.gms.fido.u2f.api.common.RegisterRequest;
import com.google.android.gms.fido.u2f.api.common.RegisterRequestParams;
import com.google.android.gms.fido.u2f.api.common.RegisterResponseData;
import com.google.android.gms.fido.u2f.api.common.RegisteredKey;
import com.google.android.gms.fido.u2f.api.common.SignRequestParams;
import com.google.android.gms.fido.u2f.api.common.SignResponseData;
import com.google.android.gms.internal.auth.l_2;

import app.util.MiscUtils;
import errors.CoroutineStateError;
import w4.ProtocolVersionException;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One class serves all thirty types by switching on kind. The case numbers in createFromParcel and
 * newArray must name the same type, so a kind added or renumbered in one switch has to change in
 * the other as well.
 */
public final class MultiParcelCreator implements Parcelable.Creator {
    /**
     * Selects the type for both methods. The constructor does no range check. Values 0 to 28 each
     * have their own case, and any other value, negative ones included, falls to the default
     * branch in both switches.
     */
    public final int kind;

    /**
     * Kind 28 and, for example, kind 99 give different types, because 99 goes to default and
     * yields SaveAccountLinkingTokenResult.
     */
    public MultiParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Each case reads fields only through the parcel's current position, so the caller must
     * position the parcel at the start of the object. On return the position sits just past the
     * data that was read.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The kind selects which parcelable type is read; each field header carries its id in the low 16 bits.
        switch (kind) {
            // Builds the fido2 zzu, which is the imported zzu. The accounttransfer class of the
            // same short name is written out in full in kinds 4 and 6, so the two must not be
            // confused when editing imports.
            case 0: {
                // end bounds the loop below. The loop only stops once dataPosition is no longer
                // below end, so every branch inside it must move the position forward or the loop
                // never finishes.
                int end = l_2.a0(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The char cast keeps the low 16 bits of the header. For example, a header of
                    // 0x00040001 gives 1 and reaches the flag read, while 0x00040002 gives 2 and
                    // goes to l_2.Y.
                    if ((char) header != 1) {
                        l_2.Y(parcel, header);
                    } else {
                        flag = l_2.L(parcel, header);
                    }
                }
                // After the loop, every framed kind except 4, 6 and 7 passes end to l_2.t. Those
                // three check the end position themselves.
                l_2.t(parcel, end);
                return new zzu(flag);
            }
            // Unlike most kinds, this one has no header framing and reads one bare int. A code
            // rejected by ErrorCode.a surfaces as the unchecked IllegalArgumentException, with the
            // original exception kept as its cause.
            case 1: {
                int code = parcel.readInt();
                try {
                    return ErrorCode.a(code);
                } catch (ErrorCodeException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            // Only field id 2 is taken. Any other id, including 1, goes to l_2.Y, and appId stays
            // null if id 2 never appears.
            case 2: {
                int end = l_2.a0(parcel);
                String appId = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 2) {
                        l_2.Y(parcel, header);
                    } else {
                        appId = l_2.n(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new FidoAppIdExtension(appId);
            }
            // Six fields with ids 1 to 6 map in order onto the six constructor arguments. Strings
            // and byte arrays stay null and both flags stay false when their ids are absent.
            case 3: {
                int end = l_2.a0(parcel);
                String firstString = null;
                String secondString = null;
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                boolean firstFlag = false;
                boolean secondFlag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // If an id appears twice, the later read wins, because each case simply
                    // reassigns its variable.
                    switch ((char) header) {
                        case 1:
                            firstString = l_2.n(parcel, header);
                            break;
                        case 2:
                            secondString = l_2.n(parcel, header);
                            break;
                        case 3:
                            firstBytes = l_2.k(parcel, header);
                            break;
                        case 4:
                            secondBytes = l_2.k(parcel, header);
                            break;
                        case 5:
                            firstFlag = l_2.L(parcel, header);
                            break;
                        case 6:
                            secondFlag = l_2.L(parcel, header);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                l_2.t(parcel, end);
                return new FidoCredentialDetails(firstString, secondString, firstBytes, secondBytes, firstFlag, secondFlag);
            }
            // Besides the values, this kind and kinds 6 and 7 record in a set which field ids were
            // actually read. The constructor can then tell an absent int field from one that was
            // sent as 0.
            case 4: {
                int end = l_2.a0(parcel);
                // Adding the same id twice leaves one entry in the set, while the value variable
                // takes the later read.
                HashSet set = new HashSet();
                int firstInt = 0;
                ArrayList entries = null;
                zzs nestedData = null;
                int secondInt = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Masking with 65535 keeps the same low 16 bits as the char cast used
                    // elsewhere. For example, 0x00100002 & 65535 is 2, just as (char) 0x00100002
                    // is.
                    switch (header & 65535) {
                        case 1:
                            firstInt = l_2.R(parcel, header);
                            set.add(1);
                            break;
                        case 2:
                            // Elements are read with the CREATOR of the accounttransfer zzu, the
                            // type kind 6 of this class builds, not the fido2 zzu that is
                            // imported.
                            entries = l_2.r(parcel, header, com.google.android.gms.auth.api.accounttransfer.zzu.CREATOR);
                            set.add(2);
                            break;
                        case 3:
                            secondInt = l_2.R(parcel, header);
                            set.add(3);
                            break;
                        case 4:
                            // The nested value uses zzs.CREATOR, the type that kind 5 builds, and
                            // is cast to zzs for the constructor.
                            nestedData = (zzs) l_2.m(parcel, header, zzs.CREATOR);
                            set.add(4);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                // The loop exits once the position is at or past end, so a position unequal to end
                // means a read ran past it. For example, with end 40 and a final field ending at
                // 44, this throws with a message built from end and the parcel.
                if (parcel.dataPosition() != end) {
                    throw new CoroutineStateError(MiscUtils.concatWithInt(end, "Overread allowed size end="), parcel);
                }
                // Unlike kinds 5 and 8, there is no l_2.t call here. The inequality check above
                // ends the framed read for this kind.
                return new zzo(set, firstInt, entries, secondInt, nestedData);
            }
            // Five list fields (ids 2 to 6) and one int (id 1) are read. No presence set is kept,
            // so an absent int reaches the constructor as 0, the same as a sent 0.
            case 5: {
                int end = l_2.a0(parcel);
                ArrayList firstList = null;
                ArrayList secondList = null;
                ArrayList thirdList = null;
                ArrayList fourthList = null;
                ArrayList fifthList = null;
                int firstInt = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstInt = l_2.R(parcel, header);
                            break;
                        case 2:
                            firstList = l_2.p(parcel, header);
                            break;
                        case 3:
                            secondList = l_2.p(parcel, header);
                            break;
                        case 4:
                            thirdList = l_2.p(parcel, header);
                            break;
                        case 5:
                            fourthList = l_2.p(parcel, header);
                            break;
                        case 6:
                            fifthList = l_2.p(parcel, header);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                l_2.t(parcel, end);
                return new zzs(firstInt, firstList, secondList, thirdList, fourthList, fifthList);
            }
            // Builds the accounttransfer zzu, whose CREATOR kind 4 uses for its list elements. The
            // presence set here records ids 1 to 5.
            case 6: {
                int end = l_2.a0(parcel);
                HashSet set = new HashSet();
                int firstInt = 0;
                zzw nestedData = null;
                String thirdString = null;
                String firstString = null;
                String secondString = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstInt = l_2.R(parcel, header);
                            set.add(1);
                            break;
                        case 2:
                            // The nested value is read with zzw.CREATOR, the type kind 7 builds.
                            nestedData = (zzw) l_2.m(parcel, header, zzw.CREATOR);
                            set.add(2);
                            break;
                        case 3:
                            firstString = l_2.n(parcel, header);
                            set.add(3);
                            break;
                        case 4:
                            secondString = l_2.n(parcel, header);
                            set.add(4);
                            break;
                        case 5:
                            thirdString = l_2.n(parcel, header);
                            set.add(5);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                // Same end check as kind 4: after the loop the position can only be at or beyond
                // end, and anything beyond end throws.
                if (parcel.dataPosition() != end) {
                    throw new CoroutineStateError(MiscUtils.concatWithInt(end, "Overread allowed size end="), parcel);
                }
                // The variables are named out of field order: thirdString holds id 5 and is passed
                // last, after firstString (id 3) and secondString (id 4).
                return new com.google.android.gms.auth.api.accounttransfer.zzu(set, firstInt, nestedData, firstString, secondString, thirdString);
            }
            // Six fields with ids 1 to 6 are read, each recorded in the presence set. The
            // constructor receives them in id order after the set.
            case 7: {
                int end = l_2.a0(parcel);
                HashSet set = new HashSet();
                PendingIntent pendingIntent = null;
                DeviceMetaData metaData = null;
                String text = null;
                byte[] bytes = null;
                int secondInt = 0;
                int firstInt = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstInt = l_2.R(parcel, header);
                            set.add(1);
                            break;
                        case 2:
                            text = l_2.n(parcel, header);
                            set.add(2);
                            break;
                        case 3:
                            secondInt = l_2.R(parcel, header);
                            set.add(3);
                            break;
                        case 4:
                            bytes = l_2.k(parcel, header);
                            set.add(4);
                            break;
                        case 5:
                            // PendingIntent comes from the Android platform's own CREATOR, while
                            // id 6 uses DeviceMetaData, the type kind 8 builds.
                            pendingIntent = (PendingIntent) l_2.m(parcel, header, PendingIntent.CREATOR);
                            set.add(5);
                            break;
                        case 6:
                            metaData = (DeviceMetaData) l_2.m(parcel, header, DeviceMetaData.CREATOR);
                            set.add(6);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                // Same overread check as kinds 4 and 6, used instead of l_2.t.
                if (parcel.dataPosition() != end) {
                    throw new CoroutineStateError(MiscUtils.concatWithInt(end, "Overread allowed size end="), parcel);
                }
                return new zzw(set, firstInt, text, secondInt, bytes, pendingIntent, metaData);
            }
            // The constructor order differs from the id order. The long from id 3 comes first,
            // then id 1, id 2 and id 4.
            case 8: {
                int end = l_2.a0(parcel);
                long transferSizeBytes = 0;
                int cpuCount = 0;
                boolean supportsResume = false;
                boolean supportsPause = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The field id is computed once and compared in a chain. An id of 0 or 5 and
                    // above falls to the final else.
                    char field = (char) header;
                    if (field == 1) {
                        cpuCount = l_2.R(parcel, header);
                    } else if (field == 2) {
                        supportsResume = l_2.L(parcel, header);
                    } else if (field == 3) {
                        transferSizeBytes = l_2.T(parcel, header);
                    } else if (field == 4) {
                        supportsPause = l_2.L(parcel, header);
                    } else {
                        l_2.Y(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                // For example, a parcel holding only ids 1 and 3 gives DeviceMetaData(id3 value,
                // id1 value, false, false).
                return new DeviceMetaData(transferSizeBytes, cpuCount, supportsResume, supportsPause);
            }
            // Ids 2, 3 and 4 are read. No id 1 is taken, so a header with id 1 goes to l_2.Y like
            // any other unlisted id.
            case 9: {
                int end = l_2.a0(parcel);
                String text = null;
                int port = 0;
                String id = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        port = l_2.R(parcel, header);
                    } else if (field == 3) {
                        text = l_2.n(parcel, header);
                    } else if (field == 4) {
                        id = l_2.n(parcel, header);
                    } else {
                        l_2.Y(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                // The arguments follow the id order: id 2 is the int, id 3 the first string, id 4
                // the second.
                return new ChannelIdValue(port, text, id);
            }
            // Uses the u2f ErrorCode, written out in full because the imported ErrorCode is the
            // fido2 one that kind 1 returns. Like kind 1, this reads one bare int with no framing.
            case 10: {
                int code = parcel.readInt();
                com.google.android.gms.fido.u2f.api.common.ErrorCode[] values = com.google.android.gms.fido.u2f.api.common.ErrorCode.values();
                // A linear scan over every constant. The first constant whose b equals the read
                // int is returned, so with equal b values the one declared earlier wins.
                for (com.google.android.gms.fido.u2f.api.common.ErrorCode errorCode : values) {
                    if (code == errorCode.b) {
                        return errorCode;
                    }
                }
                // An int that matches no constant still yields a value, OTHER_ERROR, rather than
                // an exception. Kind 1, by contrast, lets a rejected code throw.
                return com.google.android.gms.fido.u2f.api.common.ErrorCode.OTHER_ERROR;
            }
            // Reads two fields, the int from id 2 and the string from id 3. Both are passed in
            // that order, with 0 and null if absent.
            case 11: {
                int end = l_2.a0(parcel);
                String errorMessage = null;
                int errorCode = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        errorCode = l_2.R(parcel, header);
                    }
                    else if (field != 3) {
                        l_2.Y(parcel, header);
                    } else {
                        errorMessage = l_2.n(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new ErrorResponseData(errorCode, errorMessage);
            }
            // Reads four fields with ids 1 to 4, but the constructor order is id 1, id 3, id 4, id
            // 2, which puts the byte array from id 2 last.
            case 12: {
                int end = l_2.a0(parcel);
                byte[] bytes = null;
                ArrayList transports = null;
                int version = 0;
                String text;
                text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        version = l_2.R(parcel, header);
                    } else if (field == 2) {
                        bytes = l_2.k(parcel, header);
                    } else if (field == 3) {
                        text = l_2.n(parcel, header);
                    } else if (field != 4) {
                        l_2.Y(parcel, header);
                    } else {
                        // Elements of the list are read with Transport.CREATOR.
                        transports = l_2.r(parcel, header, Transport.CREATOR);
                    }
                }
                l_2.t(parcel, end);
                return new KeyHandle(version, text, transports, bytes);
            }
            // Reads one bare string with no framing. A ProtocolVersionException from
            // ProtocolVersion.a is rethrown wrapped in an unchecked RuntimeException.
            case 13: {
                String value = parcel.readString();
                try {
                    return ProtocolVersion.a(value);
                } catch (ProtocolVersionException e) {
                    throw new RuntimeException(e);
                }
            }
            // Reads four fields with ids 1 to 4. The constructor takes id 2, id 4, id 1, id 3, so
            // the two strings come before the int and the byte array.
            case 14: {
                int end = l_2.a0(parcel);
                byte[] bytes = null;
                String req = null;
                String appParam = null;
                int version = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        version = l_2.R(parcel, header);
                    } else if (field == 2) {
                        req = l_2.n(parcel, header);
                    } else if (field == 3) {
                        bytes = l_2.k(parcel, header);
                    } else if (field != 4) {
                        l_2.Y(parcel, header);
                    } else {
                        appParam = l_2.n(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new RegisterRequest(req, appParam, version, bytes);
            }
            // Integer and Double are boxed so that ids 2 and 3, when absent, reach the constructor
            // as null rather than 0.
            case 15: {
                int end = l_2.a0(parcel);
                Integer intValue = null;
                Double doubleValue = null;
                Uri uri = null;
                ArrayList registerRequests = null;
                ArrayList registeredKeys = null;
                ChannelIdValue channelIdValue = null;
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            intValue = l_2.S(parcel, header);
                            break;
                        case 3:
                            doubleValue = l_2.M(parcel, header);
                            break;
                        case 4:
                            uri = (Uri) l_2.m(parcel, header, Uri.CREATOR);
                            break;
                        case 5:
                            // Ids 5, 6 and 7 reuse types built by this class: RegisterRequest is
                            // kind 14, RegisteredKey is kind 17 and ChannelIdValue is kind 9.
                            registerRequests = l_2.r(parcel, header, RegisterRequest.CREATOR);
                            break;
                        case 6:
                            registeredKeys = l_2.r(parcel, header, RegisteredKey.CREATOR);
                            break;
                        case 7:
                            channelIdValue = (ChannelIdValue) l_2.m(parcel, header, ChannelIdValue.CREATOR);
                            break;
                        case 8:
                            text = l_2.n(parcel, header);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                l_2.t(parcel, end);
                return new RegisterRequestParams(intValue, doubleValue, uri, registerRequests, registeredKeys, channelIdValue, text);
            }
            // Reads three fields with ids 2 to 4, passed in id order. The bytes from id 2 come
            // first, and anything absent stays null.
            case 16: {
                int end = l_2.a0(parcel);
                byte[] bytes = null;
                String type = null;
                String email = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        bytes = l_2.k(parcel, header);
                    } else if (field == 3) {
                        type = l_2.n(parcel, header);
                    } else if (field != 4) {
                        l_2.Y(parcel, header);
                    } else {
                        email = l_2.n(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new RegisterResponseData(bytes, type, email);
            }
            // Id 2 is a nested KeyHandle, the type kind 12 builds. Ids 3 and 4 are strings, and
            // the three go to the constructor in id order.
            case 17: {
                int end = l_2.a0(parcel);
                KeyHandle keyHandle = null;
                String name = null;
                String id = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        keyHandle = (KeyHandle) l_2.m(parcel, header, KeyHandle.CREATOR);
                    } else if (field == 3) {
                        name = l_2.n(parcel, header);
                    } else if (field != 4) {
                        l_2.Y(parcel, header);
                    } else {
                        id = l_2.n(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new RegisteredKey(keyHandle, name, id);
            }
            // Has the same layout as kind 15 except for id 5, which here is a byte array rather
            // than a list of RegisterRequest. Ids 2 and 3 are again boxed so that absence stays
            // null.
            case 18: {
                int end = l_2.a0(parcel);
                Integer intValue = null;
                Double doubleValue = null;
                Uri uri = null;
                byte[] bytes = null;
                ArrayList registeredKeys = null;
                ChannelIdValue channelIdValue = null;
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            intValue = l_2.S(parcel, header);
                            break;
                        case 3:
                            doubleValue = l_2.M(parcel, header);
                            break;
                        case 4:
                            uri = (Uri) l_2.m(parcel, header, Uri.CREATOR);
                            break;
                        case 5:
                            bytes = l_2.k(parcel, header);
                            break;
                        case 6:
                            registeredKeys = l_2.r(parcel, header, RegisteredKey.CREATOR);
                            break;
                        case 7:
                            channelIdValue = (ChannelIdValue) l_2.m(parcel, header, ChannelIdValue.CREATOR);
                            break;
                        case 8:
                            text = l_2.n(parcel, header);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                l_2.t(parcel, end);
                return new SignRequestParams(intValue, doubleValue, uri, bytes, registeredKeys, channelIdValue, text);
            }
            // Reads three byte arrays and one string with ids 2 to 5, passed in id order.
            case 19: {
                int end = l_2.a0(parcel);
                byte[] firstBytes = null;
                String abort = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        firstBytes = l_2.k(parcel, header);
                    } else if (field == 3) {
                        abort = l_2.n(parcel, header);
                    } else if (field == 4) {
                        secondBytes = l_2.k(parcel, header);
                    } else if (field != 5) {
                        l_2.Y(parcel, header);
                    } else {
                        thirdBytes = l_2.k(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new SignResponseData(firstBytes, abort, secondBytes, thirdBytes);
            }
            // Eleven fields with ids 1 to 11 map in order onto the constructor. Some variable
            // names do not match what they hold: btAddress holds the Account from id 5, and
            // cpuCount holds the int from id 11.
            case 20: {
                int end = l_2.a0(parcel);
                ArrayList scopes = null;
                String text = null;
                boolean firstFlag = false;
                boolean secondFlag = false;
                Account btAddress = null;
                String tokenWeb = null;
                String authCode = null;
                boolean thirdFlag = false;
                Bundle extras = null;
                boolean liteSupportsScopes = false;
                int cpuCount = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            scopes = l_2.r(parcel, header, Scope.CREATOR);
                            break;
                        case 2:
                            text = l_2.n(parcel, header);
                            break;
                        case 3:
                            firstFlag = l_2.L(parcel, header);
                            break;
                        case 4:
                            secondFlag = l_2.L(parcel, header);
                            break;
                        case 5:
                            btAddress = (Account) l_2.m(parcel, header, Account.CREATOR);
                            break;
                        case 6:
                            tokenWeb = l_2.n(parcel, header);
                            break;
                        case 7:
                            authCode = l_2.n(parcel, header);
                            break;
                        case 8:
                            thirdFlag = l_2.L(parcel, header);
                            break;
                        case 9:
                            // Id 9 fills the Bundle, which stays null if absent, as does the
                            // Bundle in kind 21's id 7.
                            extras = l_2.j(parcel, header);
                            break;
                        case 10:
                            liteSupportsScopes = l_2.L(parcel, header);
                            break;
                        case 11:
                            cpuCount = l_2.R(parcel, header);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                l_2.t(parcel, end);
                return new AuthorizationRequest(scopes, text, firstFlag, secondFlag, btAddress, tokenWeb, authCode, thirdFlag, extras, liteSupportsScopes, cpuCount);
            }
            // Seven fields with ids 1 to 7 are read and passed in id order. Id 4 is read with
            // l_2.p, the same helper that kind 5 uses for its lists.
            case 21: {
                int end = l_2.a0(parcel);
                String id = null;
                String idToken = null;
                String accessToken = null;
                ArrayList authorizedScopes = null;
                GoogleSignInAccount signInAccount = null;
                PendingIntent pendingIntent = null;
                Bundle extras = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            id = l_2.n(parcel, header);
                            break;
                        case 2:
                            idToken = l_2.n(parcel, header);
                            break;
                        case 3:
                            accessToken = l_2.n(parcel, header);
                            break;
                        case 4:
                            authorizedScopes = l_2.p(parcel, header);
                            break;
                        case 5:
                            signInAccount = (GoogleSignInAccount) l_2.m(parcel, header, GoogleSignInAccount.CREATOR);
                            break;
                        case 6:
                            pendingIntent = (PendingIntent) l_2.m(parcel, header, PendingIntent.CREATOR);
                            break;
                        case 7:
                            extras = l_2.j(parcel, header);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                l_2.t(parcel, end);
                return new AuthorizationResult(id, idToken, accessToken, authorizedScopes, signInAccount, pendingIntent, extras);
            }
            // Reads the same single PendingIntent layout (id 1) as the default branch, but builds
            // a different type. Which type comes out depends only on kind, not on the bytes.
            case 22: {
                int end = l_2.a0(parcel);
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        l_2.Y(parcel, header);
                    } else {
                        pendingIntent = (PendingIntent) l_2.m(parcel, header, PendingIntent.CREATOR);
                    }
                }
                l_2.t(parcel, end);
                return new BeginSignInResult(pendingIntent);
            }
            // Builds zbf from a string (id 1) and a flag (id 2). Kind 26 reads lists of this type
            // with zbf.CREATOR.
            case 23: {
                int end = l_2.a0(parcel);
                String idToken = null;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        idToken = l_2.n(parcel, header);
                    } else if (field != 2) {
                        l_2.Y(parcel, header);
                    } else {
                        flag = l_2.L(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new zbf(idToken, flag);
            }
            // Reads two strings with ids 1 and 2, passed in that order.
            case 24: {
                int end = l_2.a0(parcel);
                String firstString = null;
                String secondString = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        firstString = l_2.n(parcel, header);
                    } else if (field != 2) {
                        l_2.Y(parcel, header);
                    } else {
                        secondString = l_2.n(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new ClearTokenRequest(firstString, secondString);
            }
            // The only field is an int with id 1, which defaults to 0 when absent.
            case 25: {
                int end = l_2.a0(parcel);
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        l_2.Y(parcel, header);
                    } else {
                        value = l_2.R(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new GetPhoneNumberHintIntentRequest(value);
            }
            // Seven fields with ids 1 to 7 are read. The constructor takes them in id order, with
            // the zbf list from id 7 last.
            case 26: {
                int end = l_2.a0(parcel);
                String accountName = null;
                String authCode = null;
                String tokenWeb = null;
                String nonce = null;
                ArrayList signInCredentialsOptions = null;
                boolean flag = false;
                int clientIdTokenSupported = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            accountName = l_2.n(parcel, header);
                            break;
                        case 2:
                            authCode = l_2.n(parcel, header);
                            break;
                        case 3:
                            tokenWeb = l_2.n(parcel, header);
                            break;
                        case 4:
                            nonce = l_2.n(parcel, header);
                            break;
                        case 5:
                            flag = l_2.L(parcel, header);
                            break;
                        case 6:
                            clientIdTokenSupported = l_2.R(parcel, header);
                            break;
                        case 7:
                            signInCredentialsOptions = l_2.r(parcel, header, zbf.CREATOR);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                l_2.t(parcel, end);
                return new GetSignInIntentRequest(accountName, authCode, tokenWeb, nonce, flag, clientIdTokenSupported, signInCredentialsOptions);
            }
            // Reads a Scope list (id 1), an Account (id 2) and a string (id 3), passed in id
            // order.
            case 27: {
                int end = l_2.a0(parcel);
                ArrayList scopes = null;
                Account account = null;
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        scopes = l_2.r(parcel, header, Scope.CREATOR);
                    } else if (field == 2) {
                        account = (Account) l_2.m(parcel, header, Account.CREATOR);
                    } else if (field != 3) {
                        l_2.Y(parcel, header);
                    } else {
                        text = l_2.n(parcel, header);
                    }
                }
                l_2.t(parcel, end);
                return new RevokeAccessRequest(scopes, account, text);
            }
            // Six fields with ids 1 to 6 are read and passed in id order. The int from id 6
            // defaults to 0.
            case 28: {
                int end = l_2.a0(parcel);
                PendingIntent pendingIntent = null;
                String tokenWeb = null;
                String email = null;
                ArrayList list = null;
                String text = null;
                int flags = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            pendingIntent = (PendingIntent) l_2.m(parcel, header, PendingIntent.CREATOR);
                            break;
                        case 2:
                            tokenWeb = l_2.n(parcel, header);
                            break;
                        case 3:
                            email = l_2.n(parcel, header);
                            break;
                        case 4:
                            list = l_2.p(parcel, header);
                            break;
                        case 5:
                            text = l_2.n(parcel, header);
                            break;
                        case 6:
                            flags = l_2.R(parcel, header);
                            break;
                        default:
                            l_2.Y(parcel, header);
                            break;
                    }
                }
                l_2.t(parcel, end);
                return new SaveAccountLinkingTokenRequest(pendingIntent, tokenWeb, email, list, text, flags);
            }
            // Catches every kind outside 0 to 28, negative values included. It reads the same
            // one-field layout as kind 22 but returns SaveAccountLinkingTokenResult.
            default: {
                int end = l_2.a0(parcel);
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        l_2.Y(parcel, header);
                    } else {
                        pendingIntent = (PendingIntent) l_2.m(parcel, header, PendingIntent.CREATOR);
                    }
                }
                l_2.t(parcel, end);
                return new SaveAccountLinkingTokenResult(pendingIntent);
            }
        }
    }

    /**
     * Returns an array whose element type matches the type createFromParcel builds for the same
     * kind. A negative length throws NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int i) {
        switch (kind) {
            case 0:
                return new zzu[i];
            // The fido2 ErrorCode, matching kind 1. Kind 10 below uses the u2f ErrorCode.
            case 1:
                return new ErrorCode[i];
            case 2:
                return new FidoAppIdExtension[i];
            case 3:
                return new FidoCredentialDetails[i];
            case 4:
                return new zzo[i];
            case 5:
                return new zzs[i];
            // The accounttransfer zzu, which is not the same class as the fido2 zzu of kind 0.
            case 6:
                return new com.google.android.gms.auth.api.accounttransfer.zzu[i];
            case 7:
                return new zzw[i];
            case 8:
                return new DeviceMetaData[i];
            case 9:
                return new ChannelIdValue[i];
            case 10:
                return new com.google.android.gms.fido.u2f.api.common.ErrorCode[i];
            case 11:
                return new ErrorResponseData[i];
            case 12:
                return new KeyHandle[i];
            case 13:
                return new ProtocolVersion[i];
            case 14:
                return new RegisterRequest[i];
            case 15:
                return new RegisterRequestParams[i];
            case 16:
                return new RegisterResponseData[i];
            case 17:
                return new RegisteredKey[i];
            case 18:
                return new SignRequestParams[i];
            case 19:
                return new SignResponseData[i];
            case 20:
                return new AuthorizationRequest[i];
            case 21:
                return new AuthorizationResult[i];
            case 22:
                return new BeginSignInResult[i];
            case 23:
                return new zbf[i];
            case 24:
                return new ClearTokenRequest[i];
            case 25:
                return new GetPhoneNumberHintIntentRequest[i];
            case 26:
                return new GetSignInIntentRequest[i];
            case 27:
                return new RevokeAccessRequest[i];
            case 28:
                return new SaveAccountLinkingTokenRequest[i];
            // Like createFromParcel, this serves every kind outside 0 to 28, so both switches must
            // keep their default types in step.
            default:
                return new SaveAccountLinkingTokenResult[i];
        }
    }
}
