/*
 * Controls TVs found through the multiscreen Search API. startDiscovery collects services seen
 * while the active network is Wi-Fi. selectDevice picks one of them by host, and each command then
 * takes one of two routes. If an Application session exists, the command is published to the
 * "host" target. Otherwise sendCommand builds a new Application, carries the command as JSON in
 * its "id" attribute, registers the result listeners, and connects. The fields devices, device and
 * app hold this state, and TV replies reach the view through the registered message listeners.
 */
package obvirel.TVGuide;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Error;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import common.ChannelEntry;
import common.DeviceInfo;

public class SamsungTVRemoteControlService extends BaseRemoteService {

    /**
     * Filled by onDeviceFound and emptied by the lost listener; selectDevice searches it by host.
     */
    private ArrayList<Service> devices = new ArrayList<>();
    private Search discovery;
    private Service device;
    /**
     * A non-null app decides which route every command takes: publish when it is set, sendCommand
     * when it is null.
     */
    private Application app;

    @Override
    boolean isSupported() {
        return true;
    }

    @Override
    void setChannel(int ch) {
        sendChangeChannel(ch);
    }

    @Override
    void selectDevice(DeviceInfo deviceInfo) {
        // Selecting the host that is already chosen only reports it again. Any other host first
        // ends the current session, which also clears device.
        if (device == null || !device.getUri().getHost().equals(deviceInfo.getHost())) {
            stopSession(false);
            // If no discovered service has the requested host, device stays null after
            // stopSession, and isConnected returns false.
            for (Service p : devices) {
                if (p.getUri().getHost().equals(deviceInfo.getHost())) {
                    device = p;
                    if (view != null)
                        view.onDeviceSelected(DeviceInfo.create(p.getName(), device.getUri().getHost(), device.getId()));
                    break;
                }
            }
        } else {
            if (view != null)
                view.onDeviceSelected(deviceInfo);
        }
    }

    @Override
    void requestChannelList() {
        if (app != null)
            app.publish("getChannelsList", "", "host");
        else {
            Map<String, String> args = new HashMap<>();
            args.put("action", "getChannelsList");
            args.put("value", "");
            sendCommand(args);
        }
    }

    @Override
    void requestCurrentChannel() {
        if (app != null)
            app.publish("getCurrentChannel", "", "host");
        else {
            Map<String, String> args = new HashMap<>();
            args.put("action", "getCurrentChannel");
            args.put("value", "");
            sendCommand(args);
        }
    }

    @Override
    ArrayList<DeviceInfo> getDevices() {
        ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
        for (Service d : devices)
            deviceInfos.add(DeviceInfo.create(d.getName(), d.getUri().getHost(), d.getId()));
        return deviceInfos;
    }

    @Override
    protected RemoteCallbacks createCallbacks() {
        return new PowerCallbacks();
    }

    @Override
    boolean isConnected() {
        // This reports only that a device is chosen, not that an Application session is connected.
        return device != null;
    }

    @Override
    void showTvWindow() {
        // The TV window is requested only through a new connection; with a session already open,
        // nothing is sent.
        if (app == null) {
            Map<String, String> args = new HashMap<>();
            args.put("action", "showTVWindow");
            args.put("value", "");
            sendCommand(args);
        }
    }

    @Override
    void onRelease() {
    }

    @Override
    void sendPrevChannel() {
        if (app != null)
            app.publish("prevChannel", "", "host");
        else {
            Map<String, String> args = new HashMap<>();
            args.put("action", "prevChannel");
            args.put("value", "");
            sendCommand(args);
        }
    }

    @Override
    void startDiscovery() {
        discovery = Service.search(this);
        discovery.setOnServiceFoundListener(device -> onDeviceFound(device));
        discovery.setOnServiceLostListener(new Search.OnServiceLostListener() {
            @Override
            public void onLost(Service service) {
                // The selection and session are cleared only when the list becomes empty. Losing
                // the selected service while others remain leaves device set.
                devices.remove(service);
                if (devices.isEmpty()) {
                    device = null;
                    disconnectSession();
                    if (view != null)
                        view.onDisconnected();
                }
            }
        });
        discovery.start();
    }

    @Override
    void stopDiscovery() {
        if (discovery != null) discovery.stop();
        stopSession(false);
    }

    @Override
    void sendVolumeDown() {
        if (app != null)
            app.publish("volumeDown", "", "host");
        else {
            Map<String, String> args = new HashMap<>();
            args.put("action", "volumeDown");
            args.put("value", "");
            sendCommand(args);
        }
    }

    @Override
    void sendVolumeUp() {
        if (app != null)
            app.publish("volumeUp", "", "host");
        else {
            Map<String, String> args = new HashMap<>();
            args.put("action", "volumeUp");
            args.put("value", "");
            sendCommand(args);
        }
    }

    @Override
    void sendMute() {
        // Mute is sent as the volumeZero action.
        if (app != null)
            app.publish("volumeZero", "", "host");
        else {
            Map<String, String> args = new HashMap<>();
            args.put("action", "volumeZero");
            args.put("value", "");
            sendCommand(args);
        }
    }

    private void sendChangeChannel(int ch) {
        if (app != null)
            app.publish("changeChannel", ch, "host");
        else {
            Map<String, String> args = new HashMap<>();
            args.put("action", "changeChannel");
            // On the connect route the channel travels as text inside the JSON map, while the
            // publish route above sends the int itself.
            args.put("value", String.valueOf(ch));
            sendCommand(args);
        }
    }

    private void sendCommand(Map<String, String> command) {
        // With no device selected, the view is told the connection failed, and no Application is
        // created.
        if (device == null) {
            if (view != null)
                view.onConnectionFailed();
            return;
        }
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("id", new JSONObject(command).toString());
        // app is assigned before connect finishes, so commands issued in the meantime take the
        // publish route.
        app = device.createApplication("YOUR_SAMSUNG_APP_ID", "com.example.tvguide.samsung", attrs);
        // Old listeners are removed first, so each reply is handled once, even when sendCommand is
        // called again on a reused Application.
        app.removeAllListeners();
        app.addOnMessageListener("getChannelsListResult", message -> SamsungTVRemoteControlService.this.handleChannelsList(message));
        app.addOnMessageListener("onChannelChangeResult", message -> SamsungTVRemoteControlService.this.handleChannelChangeResult(message));
        app.addOnMessageListener("onCurrentChannelResult", message -> SamsungTVRemoteControlService.this.handleCurrentChannel(message));
        app.setOnErrorListener(error -> SamsungTVRemoteControlService.this.handleDisconnect(error));
        app.setOnDisconnectListener(client -> SamsungTVRemoteControlService.this.handleSessionClosed(client));
        app.connect(command, new Result<Client>() {
            @Override
            public void onError(Error e) {
                disconnectSession();
                if (view != null) {
                    // An error code of 404 is reported as a missing TV app; every other error is
                    // reported as a generic connection failure.
                    if (e.getCode() == 404)
                        view.onAppNotFound();
                    else
                        view.onConnectionFailed();
                }
            }

            @Override
            public void onSuccess(Client object) {
            }
        });
    }

    private void disconnectSession() {
        if (app != null) {
            app.removeAllListeners();
            app = null;
        }
    }

    private void stopSession(boolean fully) {
        if (app != null) {
            // The disconnect result comes back asynchronously, but app is cleared right after the
            // call, so the view's onDisconnected may arrive later.
            app.disconnect(fully, new Result<Client>() {
                @Override
                public void onError(Error e) {
                    if (view != null)
                        view.onDisconnected();
                }

                @Override
                public void onSuccess(Client object) {
                    if (view != null)
                        view.onDisconnected();
                }
            });
            disconnectSession();
        }
        // Cleared whether or not a session existed, so stopDiscovery and selectDevice always leave
        // no device selected.
        device = null;
    }

    private void setPowerState(boolean on) {
        if (device == null)
            return;
        app = device.createApplication("YOUR_SAMSUNG_APP_ID", "com.example.tvguide.samsung");
        // Success and error are handled alike: turning on fully ends the session and drops the
        // device, while turning off only drops the Application.
        app.install(new Result<Boolean>() {
            @Override
            public void onError(Error e) {
                if (on)
                    stopSession(false);
                else
                    disconnectSession();
            }

            @Override
            public void onSuccess(Boolean res) {
                if (on)
                    stopSession(false);
                else
                    disconnectSession();
            }
        });
    }

    private void handleChannelsList(Message message) {
        ArrayList<ChannelEntry> result = new ArrayList<>();
        // Data that is not a list still produces a report, an empty channel list. For each map, a
        // major of 5L with a channelName of "News" becomes ChannelEntry(5, "News").
        if (message.getData() instanceof ArrayList)
            for (Object o : (ArrayList) message.getData()) {
                if (o instanceof HashMap) {
                    HashMap map = (HashMap) o;
                    // The Long cast assumes the parsed JSON number arrived as a Long; intValue
                    // then narrows it to int.
                    int major = ((Long) map.get("major")).intValue();
                    String name = (String) map.get("channelName");
                    result.add(new ChannelEntry(major, name));
                }
            }
        if (view != null)
            view.onChannelList(result);
    }

    private void handleChannelChangeResult(Message message) {
        if (!(message.getData() instanceof HashMap))
            return;
        HashMap map = (HashMap) message.getData();
        String name = (String) map.get("channelName");
        // The toast shows the channel name the TV reports after a switch.
        Toast.makeText(getApplicationContext(), name, Toast.LENGTH_SHORT).show();
    }

    private void handleCurrentChannel(Message message) {
        if (!(message.getData() instanceof HashMap))
            return;
        HashMap map = (HashMap) message.getData();
        int ch = ((Long) map.get("major")).intValue();
        if (view != null)
            view.onCurrentChannel(ch);
    }

    private void handleDisconnect(Error error) {
        if (view != null)
            view.onConnectionFailed();
    }

    private void handleSessionClosed(Client response) {
        disconnectSession();
    }

    private void onDeviceFound(Service device) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A service is recorded only when the active network is Wi-Fi. It is dropped silently when
        // there is no active network or the network is another type.
        if (mNetworkInfo != null) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                devices.add(device);
                if (view != null)
                    view.onDeviceFound(DeviceInfo.create(device.getName(), device.getUri().getHost(), device.getId()));
            }
        }
    }

    /**
     * Returned by createCallbacks, so power requests from the shared callback type reach
     * setPowerState.
     */
    public class PowerCallbacks extends RemoteCallbacks {

        public void setPower(boolean on) {
            setPowerState(on);
        }
    }
}
