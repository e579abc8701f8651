/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.device;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Connect SDK's ConnectableDevice: a simple LG TV. connect() succeeds at once; every
 * command it gets is appended to {@link #received}; it holds a small fixed channel list (its own data)
 * and its current channel and volume.
 */
public class ConnectableDevice implements KeyControl, TVControl, VolumeControl, PowerControl {
    /** What the TV was sent, in order, e.g. "connect", "channel 2", "volumeUp", "key NUM_5", "ok". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final String friendlyName;
    private final String ipAddress;
    private final String id;
    private final List<ChannelInfo> channels = Arrays.asList(
            new ChannelInfo(1, "First Sample"), new ChannelInfo(2, "News Sample"), new ChannelInfo(7, "Unknown Channel"));
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private boolean connected;
    private boolean on = true;
    private ChannelInfo current = channels.get(0);
    private int volume = 10;
    private boolean mute;

    public ConnectableDevice(String friendlyName, String ipAddress, String id) {
        this.friendlyName = friendlyName;
        this.ipAddress = ipAddress;
        this.id = id;
    }

    public String getFriendlyName() { return friendlyName; }

    public String getIpAddress() { return ipAddress; }

    public String getId() { return id; }

    public void addListener(ConnectableDeviceListener listener) { listeners.add(listener); }

    public void removeListener(ConnectableDeviceListener listener) { listeners.remove(listener); }

    public boolean isConnected() { return connected; }

    /**
     * Connects on the calling thread and tells every listener before returning; it fails only
     * after powerOff has turned the TV off. In Connect SDK, connecting goes through the device's
     * services, and listeners hear of it later.
     */
    public void connect() {
        received.add("connect");
        connected = on;
        for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
            if (connected) listener.onDeviceReady(this);
            else listener.onConnectionFailed(this, new com.connectsdk.service.command.ServiceCommandError("TV is off"));
        }
    }

    public void disconnect() {
        if (!connected) return;
        received.add("disconnect");
        connected = false;
        for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) listener.onDeviceDisconnected(this);
    }

    public void sendPairingKey(String pairingKey) { received.add("pairingKey " + pairingKey); }

    /** Capability names it has, as Connect SDK spells them ("VolumeControl.Set", ...). */
    public boolean hasCapability(String capability) {
        // Answers true for any name under these four prefixes, whatever services exist; Connect
        // SDK instead checks its services' capabilities.
        return capability.startsWith("VolumeControl.") || capability.startsWith("TVControl.")
                || capability.startsWith("KeyControl.") || capability.startsWith("PowerControl.");
    }

    @SuppressWarnings("unchecked")
    public <T> T getCapability(Class<T> controllerClass) {
        // Hands back the device itself for any of the four control interfaces it implements;
        // Connect SDK returns the matching capability of one of its services.
        return controllerClass.isInstance(this) ? (T) this : null;
    }

    public VolumeControl getVolumeControl() { return this; }

    public TVControl getTVControl() { return this; }

    public PowerControl getPowerControl() { return this; }

    private <T> void answer(ResponseListener<T> listener, T value) {
        if (listener == null) return;
        if (connected) listener.onSuccess(value);
        else listener.onError(new com.connectsdk.service.command.ServiceCommandError("not connected"));
    }

    @Override public void sendKeyCode(KeyCode keycode, ResponseListener<Object> listener) {
        if (connected) received.add("key " + keycode);
        answer(listener, null);
    }

    @Override public void ok(ResponseListener<Object> listener) {
        if (connected) received.add("ok");
        answer(listener, null);
    }

    @Override public void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener) {
        if (connected) {
            received.add("channel " + channelInfo.getMajorNumber());
            current = channelInfo;
        }
        answer(listener, null);
    }

    @Override public void getChannelList(ChannelListListener listener) { answer(listener, new ArrayList<>(channels)); }

    @Override public void getCurrentChannel(ChannelListener listener) { answer(listener, current); }

    @Override public void volumeUp(ResponseListener<Object> listener) {
        if (connected) { volume = Math.min(volume + 1, 100); received.add("volume " + volume); }
        answer(listener, null);
    }

    @Override public void volumeDown(ResponseListener<Object> listener) {
        if (connected) { volume = Math.max(volume - 1, 0); received.add("volume " + volume); }
        answer(listener, null);
    }

    /** volume 0..1 as in Connect SDK; kept here as 0..100. */
    @Override public void setVolume(float volume, ResponseListener<Object> listener) {
        if (connected) { this.volume = Math.round(Math.max(0f, Math.min(volume, 1f)) * 100); received.add("volume " + this.volume); }
        answer(listener, null);
    }

    @Override public void getMute(MuteListener listener) { answer(listener, mute); }

    @Override public void setMute(boolean isMute, ResponseListener<Object> listener) {
        if (connected) { mute = isMute; received.add("mute " + isMute); }
        answer(listener, null);
    }

    @Override public void powerOff(ResponseListener<Object> listener) {
        if (connected) { received.add("powerOff"); answer(listener, null); on = false; disconnect(); }
        else answer(listener, null);
    }
}
