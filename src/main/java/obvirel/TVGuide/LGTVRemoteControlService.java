/*
 * Finds LG TVs over SSDP with the Connect SDK, holds one device at a time and passes channel,
 * volume, power and pairing actions to it. startDiscovery registers the Netcast and webOS
 * services, and discoveryListener fills foundDevices. connect picks a found device by IP address,
 * and connectDevice attaches deviceListener, which hands the device to the view once it is ready.
 * currentChannel and previousChannel track channel numbers so restorePreviousChannel can jump
 * back. previousChannel is saved by stopDiscovery and read again by the next startDiscovery.
 * loadChannels must succeed before selectChannel does anything, because selectChannel returns
 * early while channels is null.
 */
package obvirel.TVGuide;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.List;

import common.ChannelEntry;
import common.DeviceInfo;
import common.PairingCallbacks;

public class LGTVRemoteControlService extends BaseRemoteService {

	/**
	 * Devices reported by discovery, in arrival order; connect and listDevices read it, and a
	 * device is dropped when discovery reports it removed.
	 */
	private ArrayList<ConnectableDevice> foundDevices = new ArrayList<>();
	/**
	 * The device being connected or already connected; only one holds deviceListener at a time,
	 * and it is cleared on disconnect or failed connection.
	 */
	private ConnectableDevice device;
	
	/**
	 * -1 means unknown; set from the TV in loadChannels and by each successful selection.
	 */
	private int currentChannel = -1;
	/**
	 * Channel to return to; kept across sessions under the "lg_prev_channel" preference.
	 */
	private int previousChannel = -1;

	/**
	 * Result of the TV's last successful getChannelList; null before loading or after an error,
	 * which makes selectChannel a no-op.
	 */
	private List<ChannelInfo> channels;

	/**
	 * Mirrors discovery into foundDevices and reports each new device to the view; updates and
	 * discovery failures are ignored.
	 */
	private DiscoveryManagerListener discoveryListener = new DiscoveryManagerListener() {
		@Override
		public void onDeviceAdded(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {
			foundDevices.add(connectableDevice);
			if (view != null)
				view.onDeviceFound(DeviceInfo.create(connectableDevice.getFriendlyName(), connectableDevice.getIpAddress(), connectableDevice.getId()));
		}

		@Override
		public void onDeviceUpdated(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {

		}

		@Override
		public void onDeviceRemoved(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {
			foundDevices.remove(connectableDevice);
		}

		@Override
		public void onDiscoveryFailed(DiscoveryManager discoveryManager, ServiceCommandError error) {

		}
	};
	
	private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
		@Override
		public void onDeviceReady(ConnectableDevice connectableDevice) {
			// A ready device is adopted only while a view is attached.
			if (view != null) {
				device = connectableDevice;
				view.onDeviceConnected(DeviceInfo.create(device.getFriendlyName(), device.getIpAddress(), device.getId()));
				device.getVolumeControl().getMute(null);
			}
		}

		@Override
		public void onDeviceDisconnected(ConnectableDevice connectableDevice) {
			if (view != null) {
				view.onDeviceDisconnected();
			}
			// Detaching the listener stops further callbacks from this device from reaching the
			// service.
			device.removeListener(deviceListener);
			device = null;
		}

		@Override
		public void onPairingRequired(ConnectableDevice connectableDevice, DeviceService deviceService, DeviceService.PairingType pairingType) {
			// PIN_CODE and MIXED ask the user to type a key, which returns through
			// ControlBridge.sendPairingKey; FIRST_SCREEN asks the user to accept on the TV; views
			// without PairingCallbacks get no prompt.
			switch (pairingType) {
				case PIN_CODE:
				case MIXED:
					if (view instanceof PairingCallbacks) {
						((PairingCallbacks) view).requestPairingKey();
					}
					break;
				case FIRST_SCREEN:
					if (view instanceof PairingCallbacks) {
						((PairingCallbacks) view).showPairingPrompt();
					}
					break;
				case NONE:
				default:
					break;
			}
		}

		@Override
		public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError error) {
			// Tears the attempt down so the next connectDevice starts from an empty slot.
			if (device != null) {
				device.removeListener(deviceListener);
				device.disconnect();
				device = null;
			}
		}

		@Override
		public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> list, List<String> list1) {
		}
	};
	
	
	/**
	 * Handed out by createListener so callers can disconnect or submit a pairing key without
	 * reaching private members.
	 */
	public class ControlBridge extends RemoteCallbacks {
		public void disconnect() {
			disconnectDevice();
		}

		public void sendPairingKey(String pairingKey) {
			// The outer-instance qualifier is needed; an unqualified call would resolve to this
			// same method and recurse.
			LGTVRemoteControlService.this.sendPairingKey(pairingKey);
		}
	}

	/**
	 * Volume actions do nothing without a device; all except Mute pass a null listener, so their
	 * results are discarded.
	 */
	private void handleKey(final RemoteKey key) {
		if (device == null)
			return;
		switch (key) {
			case VolumeUp:
				device.getVolumeControl().volumeUp(null);
				break;
			case VolumeDown:
				device.getVolumeControl().volumeDown(null);
				break;
			case VolumeZero:
				device.getVolumeControl().setVolume(0, null);
				break;
			case Mute:
				// Mute toggles by reading the current state and setting the opposite; if the read
				// fails nothing changes.
				device.getVolumeControl().getMute(new VolumeControl.MuteListener() {
					@Override
					public void onSuccess(Boolean muted) {
						boolean newMute = !muted;
						device.getVolumeControl().setMute(newMute, null);
					}

					@Override
					public void onError(ServiceCommandError error) {

					}
				});
				break;
		}
	}

	private void connectDevice(ConnectableDevice newDevice) {
		// Choosing the same id again does not reconnect, it only re-reports a live connection; a
		// different device is detached and disconnected first.
		if (device != null) {
			if (device.getId().equals(newDevice.getId())) {
				if (view != null) {
					if (device.isConnected()) {
						view.onDeviceConnected(DeviceInfo.create(device.getFriendlyName(), device.getIpAddress(), device.getId()));
					}
				}
				return;
			} else {
				device.removeListener(deviceListener);
				device.disconnect();
				device = null;
			}
		}
		device = newDevice;
		device.addListener(deviceListener);
		// The listener is attached before connect so onDeviceReady and onPairingRequired are not
		// missed.
		device.connect();
	}

	@Override
	protected RemoteCallbacks createListener() {
		return new ControlBridge();
	}

	@Override
	boolean isConnected() {
		return device != null && device.isConnected();
	}

	private void disconnectDevice() {
		if (device != null) {
			// Only disconnects; deviceListener stays attached, and its onDeviceDisconnected clears
			// the field.
			device.disconnect();
		}
	}

	// Sends the digits one key press at a time; after the last one optionally presses OK.
	private void sendDigits(final String digits) {
		if (device == null) return;

		// Each press is sent only after the previous one succeeds, by recursing on the rest of the
		// string. For "125" this sends 1, then "25", then "5". A failed press stops the sequence.
		int digit = Character.digit(digits.charAt(0), 10);

		KeyControl keyControl = device.getCapability(KeyControl.class);
		keyControl.sendKeyCode(KeyControl.KeyCode.createFromInteger(digit), new ResponseListener<Object>() {
			@Override
			public void onSuccess(Object object) {
				String remaining = String.valueOf(digits);

				if (remaining.length() > 1)
					LGTVRemoteControlService.this.sendDigits(remaining.substring(1));
				else {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LGTVRemoteControlService.this);
					// OK is pressed only after the last digit, and only if the preference is on;
					// device is checked again because it may have been cleared while the presses
					// were in flight.
					if (prefs.getBoolean(getString(R.string.smart_tv_ok_after_keys_key), false)) {
						if (device != null)
							device.getCapability(KeyControl.class).ok(null);
					}
				}
			}

			@Override
			public void onError(ServiceCommandError error) {

			}
		});
	}

	@Override
	void startDiscovery() {
		// init must come before getInstance. The services are registered before start so SSDP
		// results map to Netcast or webOS, and PairingLevel.ON lets a connection raise pairing
		// requests.
		DiscoveryManager.init(this);
		DiscoveryManager.getInstance().registerDeviceService(NetcastTVService.class, SSDPDiscoveryProvider.class);
		DiscoveryManager.getInstance().registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
		DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
		DiscoveryManager.getInstance().addListener(discoveryListener);
		DiscoveryManager.getInstance().start();
		
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		previousChannel = prefs.getInt("lg_prev_channel", -1);
	}

	@Override
	void stopDiscovery() {
		if (device != null) {
			device.removeListener(deviceListener);
			device.disconnect();
		}

		if (DiscoveryManager.getInstance() != null) {
			DiscoveryManager.getInstance().removeListener(discoveryListener);
			DiscoveryManager.getInstance().stop();
			DiscoveryManager.destroy();
		}
		
		// Saved only when known, so -1 never overwrites a stored channel.
		if (previousChannel != -1) {
			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs.edit().putInt("lg_prev_channel", previousChannel).apply();
		}
	}

	@Override
	void connect(DeviceInfo d) {
		// Matches by IP address, not id; the first match wins and no match does nothing.
		for (ConnectableDevice dev : foundDevices) {
			if (dev.getIpAddress().equals(d.getIpAddress())) {
				connectDevice(dev);
				break;
			}
		}
	}

	@Override
	void selectChannel(int channel) {
		if (device == null || channels == null || channel < 0)
			return;

		// Re-selecting the current channel keeps previousChannel. For example, on 5 select 7 and
		// previous becomes 5; restore selects 5 and previous becomes 7, so repeated restores
		// toggle.
		if (channel != currentChannel)
			previousChannel = currentChannel;
		
		SharedPreferences prefs	 = PreferenceManager.getDefaultSharedPreferences(this);
		// In key mode the digits are typed and currentChannel is set at once, without waiting for
		// the TV; otherwise the channel list is searched by major number.
		if (prefs.getBoolean(getString(R.string.smart_tv_number_as_keys_key), false)) {
			sendDigits(String.valueOf(channel));
			currentChannel = channel;
		} else {
			for (final ChannelInfo ch : channels) {
				if (channel == ch.getMajorNumber()) {
					currentChannel = channel;

					TVControl controller = device.getTVControl();
					controller.setChannel(ch, new ResponseListener<Object>() {
						@Override
						public void onSuccess(Object object) {
							// The channel name is shown only after the TV confirms the switch.
							Toast.makeText(getApplicationContext(), ch.getName(), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(ServiceCommandError error) {

						}
					});
					break;
				}
			}
		}
	}

	@Override
	void loadChannels() {
		if (device == null) return;

		TVControl controller = device.getTVControl();

		controller.getChannelList(new TVControl.ChannelListListener() {
			@Override
			public void onSuccess(final List<ChannelInfo> list) {
				// Stored before the entries are built so selectChannel can use the list right
				// away.
				channels = list;

                // Entries are built on the thread pool, skipping channels without a name, and
                // handed to the view in onPostExecute on the UI thread.
                new AsyncTask() {
                    private ArrayList<ChannelEntry> entries = new ArrayList<>();

                    @Override
                    protected Object doInBackground(Object[] params) {
                        for (ChannelInfo ch : list) {
                            if (ch.getName() != null)
                                entries.add(new ChannelEntry(ch.getMajorNumber(), ch.getName()));
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (view != null) {
                            view.onChannelsLoaded(entries);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onError(ServiceCommandError error) {
				channels = null;
			}
		});

		// Requested alongside the list so the first selectChannel records the right
		// previousChannel.
		controller.getCurrentChannel(new TVControl.ChannelListener() {
			@Override
			public void onSuccess(ChannelInfo channelInfo) {
				currentChannel = channelInfo.getMajorNumber();
			}

			@Override
			public void onError(ServiceCommandError error) {

			}
		});
	}

	@Override
	void restorePreviousChannel() {
		// selectChannel moves previousChannel to the channel being left.
		if (device != null && previousChannel != -1) {
			selectChannel(previousChannel);
		}
	}

	@Override
	void notifyCurrentChannel() {
		if (view != null) {
			view.showCurrentChannel(currentChannel);
		}
	}

	@Override
	boolean hasVolumeControl() {
		return device != null && device.hasCapability("VolumeControl.Set");
	}

	@Override
	void volumeUp2() {
		handleKey(RemoteKey.VolumeUp);
	}

	@Override
	void volumeDown2() {
		handleKey(RemoteKey.VolumeDown);
	}

	@Override
	void volumeToZero() {
		handleKey(RemoteKey.VolumeZero);
	}


	@Override
	void powerOff2() {
		if (device == null) return;

		PowerControl controller = device.getPowerControl();

		controller.powerOff(null);
	}

	private void sendPairingKey(String key) {
		if (device != null)
			device.sendPairingKey(key);
	}

	@Override
	void refresh() {
		loadChannels();
	}

	@Override
	ArrayList<DeviceInfo> listDevices() {
		ArrayList<DeviceInfo> result = new ArrayList<>();
		// The loop variable shadows the device field; each found device is converted, not just the
		// connected one.
		for (ConnectableDevice device : foundDevices) {
			DeviceInfo i = DeviceInfo.create(device.getFriendlyName(), device.getIpAddress(), device.getId());
			result.add(i);
		}
		return result;
	}

	private enum RemoteKey {
		VolumeUp,
		VolumeDown,
		VolumeZero,
		Mute
	}
}
