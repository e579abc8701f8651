/*
 * Holds a device-named list of channels with a version and a flag, and can be passed through a
 * Parcel. The parcel order is version, channels, device name, flag, and the Parcel constructor
 * reads them in that same order.
 */
package obvirel.TVGuide;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChannelsSetExt implements Parcelable
{
	private int version;
	private ArrayList<ChannelExt> channels = new ArrayList<>();
	private String deviceName;
	private boolean flagged;

	public static final Creator<ChannelsSetExt> CREATOR = new Creator<ChannelsSetExt>()
	{
		@Override
		public ChannelsSetExt createFromParcel(Parcel in)
		{
			return new ChannelsSetExt(in);
		}

		@Override
		public ChannelsSetExt[] newArray(int size)
		{
			return new ChannelsSetExt[size];
		}
	};

	protected ChannelsSetExt(Parcel in)
	{
		version = in.readInt();
		channels = in.createTypedArrayList(ChannelExt.CREATOR);
		deviceName = in.readString();
		flagged = in.readByte() != 0;
	}

	public ChannelsSetExt(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public ArrayList<ChannelExt> getChannels()
	{
		return channels;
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

	public boolean isFlagged()
	{
		return flagged;
	}

	public void setChannels(ArrayList<ChannelExt> channels)
	{
		// Copies before clearing, so passing in the set's own list keeps its contents instead of
		// emptying it.
		ArrayList<ChannelExt> copy = new ArrayList<>(channels);
		this.channels.clear();
		this.channels.addAll(copy);
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(version);
		// Written as a typed list and read back with ChannelExt.CREATOR.
		dest.writeTypedList(channels);
		dest.writeString(deviceName);
		dest.writeByte((byte) (flagged ? 1 : 0));
	}

	/** The set's id is its version number. */
	public int getId()
	{
		return version;
	}

	/**
	 * Returns the same value as getDeviceName.
	 */
	public String getName()
	{
		return deviceName;
	}
}
