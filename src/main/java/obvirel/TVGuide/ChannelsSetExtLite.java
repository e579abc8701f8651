/*
 * A small parcelable summary of a channel set: version, device name, flag and channel count,
 * without the channels. Its parcel order is version, name, flag, count, which differs from
 * ChannelsSetExt, so the two parcels cannot be read as each other.
 */
package obvirel.TVGuide;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelsSetExtLite implements Parcelable
{
	/**
	 * count stays 0 until setCount or setChannelsCount is called.
	 */
	private int version, count;
	private String deviceName;
	private boolean flagged;

	public static final Creator<ChannelsSetExtLite> CREATOR = new Creator<ChannelsSetExtLite>()
	{
		@Override
		public ChannelsSetExtLite createFromParcel(Parcel in)
		{
			return new ChannelsSetExtLite(in);
		}

		@Override
		public ChannelsSetExtLite[] newArray(int size)
		{
			return new ChannelsSetExtLite[size];
		}
	};

	public ChannelsSetExtLite(int version, String deviceName)
	{
		super();
		this.version = version;
		this.deviceName = deviceName;
	}

	public int getCount()
	{
		return count;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getVersion()
	{
		return version;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	protected ChannelsSetExtLite(Parcel in)
	{
		version = in.readInt();
		deviceName = in.readString();
		flagged = in.readByte() != 0;
		count = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(version);
		dest.writeString(deviceName);
		dest.writeByte((byte) (flagged ? 1 : 0));
		dest.writeInt(count);
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	/**
	 * Same effect as setCount.
	 */
	public void setChannelsCount(int count)
	{
		setCount(count);
	}
}
