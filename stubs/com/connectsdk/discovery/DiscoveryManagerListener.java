/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;

/** Stand-in for Connect SDK's DiscoveryManagerListener. */
public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);

    void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error);
}
