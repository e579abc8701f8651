/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.discovery;

import android.content.Context;
import com.connectsdk.device.ConnectableDevice;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Connect SDK's DiscoveryManager. The stand-in network holds one LG TV
 * ({@link #STAND_IN_TV}); start() finds it and tells every listener, stop() ends the search.
 */
public class DiscoveryManager {
    public enum PairingLevel { OFF, ON }

    /** The one TV on the stand-in network. It keeps its state (channel, volume, record) as a TV would. */
    public static final ConnectableDevice STAND_IN_TV = new ConnectableDevice("Stand-in LG TV", "127.0.0.1", "stand-in-lg-tv");

    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new ArrayList<>();
    private final List<Class<?>> serviceClasses = new ArrayList<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private boolean started;

    public static synchronized void init(Context context) {
        if (instance == null) instance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void registerDeviceService(Class<?> deviceClass, Class<?> discoveryClass) {
        serviceClasses.add(deviceClass);
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /** The stand-in TV answers as a webOS TV: found only when that service kind is registered. */
    public void start() {
        if (started) return;
        started = true;
        if (!serviceClasses.contains(com.connectsdk.service.WebOSTVService.class)) return;
        for (DiscoveryManagerListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceAdded(this, STAND_IN_TV);
        }
    }

    public void stop() {
        started = false;
    }
}
