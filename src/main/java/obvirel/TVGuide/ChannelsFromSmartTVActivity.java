/*
 * Imports a channel list from a paired smart TV and matches each TV channel against the stored
 * channels. Picking a device binds a remote-control service. Its listener, once connected,
 * requests the TV's channel list, and LoadChannelsTask then builds one ChannelContainer per TV
 * channel off the main thread and shows them in FoundChannelsFragment. The user resolves matches
 * through picker dialogs that call showChannelPicker, getPickerChannels, getAltIndex and
 * onChannelPicked, which all share selectedPosition. finish() saves the modified matches as a set
 * under the device name and returns a small summary as the result.
 */
package obvirel.TVGuide;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import common.BaseActivity;
import common.ChannelDbHelper;
import common.ChannelEntry;
import common.ChannelRepository;
import common.DeviceInfo;
import common.FoundChannelsDialog;
import common.HelpDialogFragment;
import common.PickSingleAltDialog;
import common.RemoteView;
import common.SmartTVDatabase;

import dialogs.SamsungTVAppInstallDialog;

import utils.AppUtils;

public class ChannelsFromSmartTVActivity extends BaseActivity implements TVDevicePickerDialog.TVDevicePickerListener, FoundChannelsFragment.FoundChannelsListener, SamsungTVAppInstallDialog.InstallListener
{
	/**
	 * One entry per channel reported by the TV, in TV order. It is null until LoadChannelsTask
	 * finishes, and finish() treats null like empty.
	 */
	private ArrayList<ChannelContainer> channelContainers;
	/**
	 * Every stored channel, offered as the search list for FOUND and NOT_FOUND entries; filled by
	 * LoadChannelsTask.
	 */
	private ArrayList<ChannelExt> allChannels;
	/**
	 * Index into channelContainers of the entry the open picker edits, or -1 when there is none.
	 * showChannelPicker sets it and the picker callbacks read it.
	 */
	private int selectedPosition = -1;
	/**
	 * The device chosen in the picker. Its name labels the saved set and the found-channels
	 * dialog, and it is passed again when reconnecting.
	 */
	private DeviceInfo device;
	/**
	 * The bound service interface, null while unbound. It is cleared before unbinding, so
	 * disconnectService calls unbindService at most once per bind.
	 */
	private BaseRemoteService.RemoteCallbacks serviceBinder;

	@Override
	public void finish()
	{
		// Saves only when a device was chosen and channels were loaded; otherwise the caller gets
		// RESULT_CANCELED.
		if (device != null && channelContainers != null && !channelContainers.isEmpty())
		{
			var channelList = new ArrayList<ChannelExt>();
			for (var channelContainer : channelContainers)
			{
				// Only matched or user-edited entries are saved. NOT_FOUND entries the user never
				// picked are left out.
				if (channelContainer.modified)
				{
					var ch = channelContainer.getSelectedChannel();
					//проверка на дубли
					if (channelList.contains(ch))
					{
						// A channel equal, by ChannelExt.equals, to one already collected gets key
						// "copy", so both are still added.
						ch.setKey("copy");
					}
					channelList.add(ch);
				}
			}

			var channelsSet = new ChannelsSetExt(device.getName());
			channelsSet.setChannels(channelList);

			var db = new ChannelDbHelper(getApplicationContext());
			db.saveChannelsSet(channelsSet);
			db.close();
			// The result carries only the version, device name and channel count, not the channels
			// themselves; the version is read after saving.
			var channelsSetLite = new ChannelsSetExtLite(channelsSet.getVersion(), channelsSet.getDeviceName());
			channelsSetLite.setCount(channelList.size());
			setResult(RESULT_OK, new Intent().putExtra("channels_set_extra", channelsSetLite));
			// Set only on the saving path, never on cancel.
			AppUtils.getPreferences(this).edit().putBoolean("is_after_edit_channels", true).apply();
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channels_from_smart_tv_activity_layout);
		setupToolbar(true, true);

		var emptyTextView = (TextView) findViewById(R.id.emptyTextView1);
		emptyTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				var dialog = TVDevicePickerDialog.newInstance();
				dialog.show(getSupportFragmentManager(), "TVDevicePicker");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.empty_menu_with_help, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.helpMenuItem)
		{
			var dialogFragment = HelpDialogFragment.newInstance(R.xml.channels_from_smart_tv_help);
			dialogFragment.show(getSupportFragmentManager(), "HelpDialog");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Unbinds whenever the activity stops. Picking a device again rebinds.
		disconnectService();
	}

	private void disconnectService()
	{
		if (serviceBinder != null)
		{
			serviceBinder = null;
			unbindService(serviceConnection);
		}
	}

	/**
	 * Looks up the fragment by the tag that onPostExecute gives it and redraws one row. Does
	 * nothing if that fragment is not attached.
	 */
	private void refreshFoundFragment(int position)
	{
		var fragment = getSupportFragmentManager().findFragmentByTag("ChannelsFoundFragment");
		if (fragment instanceof FoundChannelsFragment foundChannelsFragment)
		{
			foundChannelsFragment.updateItem(position);
		}
	}

	@Override
	public void showChannelPicker(int position)
	{
		selectedPosition = position;
		var channelContainer = channelContainers.get(position);
		androidx.fragment.app.DialogFragment dialog = null;
		String tag = null;

		// FOUND_WITH_ALT offers only the container's own alternatives. FOUND and NOT_FOUND open a
		// search over allChannels. Any other state clears the selection and shows nothing.
		switch (channelContainer.getMatchState())
		{
			case FOUND_WITH_ALT:
				dialog = new PickSingleAltDialog();
				tag = "ChannelsPickSingleDialog";
				break;
			case FOUND:
			case NOT_FOUND:
				dialog = new ChannelSearchDialog();
				tag = "ChannelsPickSingleSearchDialog";
				break;
			default:
				selectedPosition = -1;
				return;
		}
		dialog.show(getSupportFragmentManager(), tag);
	}

	@Override
	public ArrayList<ChannelContainer> getChannelContainers()
	{
		return channelContainers;
	}

	@Override
	public ArrayList<ChannelExt> getPickerChannels()
	{
		// Requires selectedPosition to have been set by showChannelPicker. Clears the selected
		// flag on each channel in the returned list, so the dialog starts with nothing ticked.
		var channelContainer = channelContainers.get(selectedPosition);
		ArrayList<ChannelExt> channels = null;
		switch (channelContainer.getMatchState())
		{
			case FOUND_WITH_ALT:
				channels = channelContainer.getChannels();
				for (var ch : channels)
				{
					ch.setSelected(false);
				}
				break;
			case FOUND:
			case NOT_FOUND:
				channels = allChannels;
				for (var ch : channels)
				{
					ch.setSelected(false);
				}
				break;
			default:
				channels = null;
				break;
		}
		return channels;
	}

	@Override
	public void onChannelPicked(ChannelExt channel)
	{
		if (selectedPosition != -1)
		{
			var channelContainer = channelContainers.get(selectedPosition);
			switch (channelContainer.getMatchState())
			{
				case FOUND_WITH_ALT:
					// The dialog picks from this container's list, so indexOf gives the chosen
					// alternative's position; a channel not in that list gives -1.
					channelContainer.setSelectedIndex(channelContainer.getChannels().indexOf(channel));
					refreshFoundFragment(selectedPosition);
					break;
				case FOUND:
				case NOT_FOUND:
					// Replaces the entry's contents with a copy of the picked channel, given the
					// TV's number and name, so the channel in allChannels is left unchanged. The
					// entry is marked modified so that finish() saves it.
					channelContainer.clearChannels();
					ChannelExt ch = channel.copy();
					ch.setNumber(channelContainer.getChannelNumber());
					ch.setName(channelContainer.getName());
					channelContainer.addChannel(ch);
					channelContainer.modified = true;
					refreshFoundFragment(selectedPosition);
					channelContainer.setSelectedIndex(0);
					break;
				default:
					selectedPosition = -1;
					return;
			}
		}
	}

	@Override
	public void onDeviceSelected(DeviceInfo deviceInfo)
	{
		device = deviceInfo;
		Intent intent = null;
		// For types other than 1 and 2 no service is bound and no channel list arrives, but the
		// device is still stored.
		switch (deviceInfo.getType())
		{
			case 2: // Samsung
				intent = new Intent(this, SamsungTVRemoteControlService.class);
				break;
			case 1: // LG
				intent = new Intent(this, LGTVRemoteControlService.class);
				break;
		}
		if (intent != null)
		{
			// BIND_AUTO_CREATE starts the service if needed. The channel request then follows from
			// serviceConnection.
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		SmartTVDatabase db = new SmartTVDatabase(getApplicationContext());
		db.addDevice(deviceInfo);
	}

	@Override
	public int getAltIndex()
	{
		// Only FOUND_WITH_ALT entries have a current alternative to highlight; every other state
		// returns -1. Requires selectedPosition to be set.
		var channelContainer = channelContainers.get(selectedPosition);
		int index = -1;
		switch (channelContainer.getMatchState())
		{
			case FOUND_WITH_ALT:
				index = channelContainer.getSelectedIndex();
				break;
			default:
				index = -1;
				break;
		}
		return index;
	}

	@Override
	public void onDisconnectRequested()
	{
		disconnectService();
	}

	@Override
	public void onRemoteConfirm()
	{
		// Power-on is sent only when the bound service exposes Samsung power callbacks. Other
		// services ignore the confirmation.
		if (serviceBinder instanceof SamsungTVRemoteControlService.PowerCallbacks)
		{
			var samsung = (SamsungTVRemoteControlService.PowerCallbacks) serviceBinder;
			samsung.setPower(true);
		}
	}

	/**
	 * Runs on a pool thread. setDevices must be called before execution, with the TV's channel
	 * entries.
	 */
	private class LoadChannelsTask extends AsyncTask<Void, Void, ArrayList<ChannelContainer>>
	{
		private ArrayList<ChannelEntry> devices;

		@Override
		protected ArrayList<ChannelContainer> doInBackground(Void... voids)
		{
			ArrayList<ChannelContainer> channelContainers = ChannelDbHelper.loadChannelContainers(getApplicationContext());

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChannelsFromSmartTVActivity.this);
			// The preference is stored as a string; a value that is not an integer falls back to a
			// shift of 0.
			String number = sharedPreferences.getString(getString(R.string.smart_tv_number_shift_key), getString(R.string.smart_tv_prev_shift_number_default_value));
			int shift = 0;
			try
			{
				shift = Integer.parseInt(number);
			}
			catch (NumberFormatException e)
			{
				shift = 0;
			}
			var channelContainersFromSmartTV = new ArrayList<ChannelContainer>();
			for (var device : devices)
			{
				String channelName = device.name.trim();
				// Shifts TV numbers down and clamps them at 0. With shift 1, TV number 3 becomes
				// 2; with shift 5, it becomes 0.
				int channelNumber = Math.max(device.number - shift, 0);
				var channelContainer = new ChannelContainer(channelName, channelNumber);
				// Only the first stored container whose names include this TV name is used. All of
				// its channels are copied and given the TV's name and number.
				for (var container : channelContainers)
				{
					if (container.containsChannelName(channelName))
					{
						int count = container.getChannels().size();
						for (int i = 0; i < count; i++)
						{
							var ch = container.copyChannel(i);
							ch.setNumber(channelNumber);
							ch.setName(channelName);
							channelContainer.addChannel(ch);
						}
						break;
					}
				}
				var count = channelContainer.getChannels().size();
				if (count != 0)
				{
					// One candidate gives FOUND and two or more give FOUND_WITH_ALT. Both are
					// pre-marked modified, so finish() saves them without any user action. No
					// candidate gives NOT_FOUND, which stays unsaved until the user picks a
					// channel.
					channelContainer.setMatchState(count == 1 ? ChannelContainer.MatchState.FOUND : ChannelContainer.MatchState.FOUND_WITH_ALT);
					channelContainer.modified = true;
				}
				else
				{
					channelContainer.setMatchState(ChannelContainer.MatchState.NOT_FOUND);
				}
				channelContainersFromSmartTV.add(channelContainer);
			}
			var channelRepository = new ChannelRepository(getApplicationContext());
			// Loaded off the main thread, so the search dialog already has the list once the
			// results are shown.
			allChannels = channelRepository.getChannels();
			return channelContainersFromSmartTV;
		}

		@Override
		protected void onPostExecute(ArrayList<ChannelContainer> channelContainers)
		{
			super.onPostExecute(channelContainers);
			ChannelsFromSmartTVActivity.this.channelContainers = channelContainers;
			// An empty TV list leaves the screen unchanged.
			if (!ChannelsFromSmartTVActivity.this.channelContainers.isEmpty())
			{
				var fragment = new FoundChannelsFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment, "ChannelsFoundFragment").commit();
				// Runs the replace now, so the fragment is attached under its tag before the
				// dialog shows and before refreshFoundFragment looks it up.
				getSupportFragmentManager().executePendingTransactions();
				FoundChannelsDialog subDialog = FoundChannelsDialog.newInstance(device.getName(), ChannelsFromSmartTVActivity.this.channelContainers.size());
				subDialog.show(getSupportFragmentManager(), "ChannelsFoundDialog");
			}
		}

		public void setDevices(ArrayList<ChannelEntry> devices)
		{
			this.devices = devices;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{
			// The listener is set first, so every later connection event reaches pickerListener.
			serviceBinder = (BaseRemoteService.RemoteCallbacks) iBinder;
			serviceBinder.setListener(pickerListener);
			// If the service is already connected, channels are requested now; otherwise
			// onDeviceConnected requests them once the connection is up.
			if (serviceBinder.isConnected())
			{
				serviceBinder.requestChannelList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			serviceBinder = null;
		}
	};

	private RemoteView pickerListener = new RemoteView()
	{
		@Override
		public void onDisconnected()
		{
			disconnectService();
		}

		@Override
		public void onConnecting()
		{
		}

		@Override
		public void onAppInstallRequired()
		{
			// Not cancelable, so the user has to answer it.
			var dialog = new SamsungTVAppInstallDialog();
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "SamsungTVAppInstallDialog");
		}

		@Override
		public void onDeviceAvailable(DeviceInfo d)
		{
			//у нас до сих пор не было связи?
			if (serviceBinder != null && !serviceBinder.isConnected())
			{
				//соединяем с сервисом ДУ повторно
				serviceBinder.selectDevice(device);
			}
		}

		@Override
		public void onArrowKey(int arrowKey)
		{
		}

		@Override
		public void onDeviceConnected(DeviceInfo d)
		{
			//запрашиваем список каналов
			if (serviceBinder != null)
			{
				serviceBinder.requestChannelList();
			}
		}

		@Override
		public void onChannelsReceived(ArrayList<ChannelEntry> channels)
		{
			// A new task is created for each received list and runs on the thread pool rather than
			// the serial executor.
			LoadChannelsTask loadChannelsTask = new LoadChannelsTask();
			loadChannelsTask.setDevices(channels);
			loadChannelsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};
}
