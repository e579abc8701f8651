package common;

import java.util.ArrayList;

/**
 * What a TV remote service tells the screen bound to it. A screen overrides what it shows; an event
 * it does not override reaches the one of its own that means the same (a found TV is an available
 * one, a lost connection is a disconnect, a channel list is a channel list, ...).
 */
public interface RemoteView {
    /** A TV was found on the network. */
    default void onDeviceFound(DeviceInfo device) { onDeviceAvailable(device); }

    default void onDeviceAvailable(DeviceInfo device) { }

    /** The service is connecting to a TV. */
    default void onConnecting() { }

    /** The service is connected to this TV; commands now reach it. */
    default void onDeviceConnected(DeviceInfo device) { }

    /** A TV that takes commands without a connection (Samsung's app channel) was chosen. */
    default void onDeviceSelected(DeviceInfo device) { onDeviceConnected(device); }

    /** The TV dropped the connection. */
    default void onDeviceDisconnected() { onDisconnected(); }

    default void onDisconnected() { onConnectionLost(); }

    default void onConnectionLost() { }

    /** A command could not reach the TV. */
    default void onConnectionFailed() { onNoConnection(); }

    default void onNoConnection() { }

    /** The TV's volume changed. */
    default void onVolumeChanged(int volume) { }

    /** The TVs the service knows, listed on request. */
    default void onDevicesListed(ArrayList<ChannelEntry> devices) { }

    /** The TV lacks the remote's TV-side app. */
    default void onAppNotFound() { onAppInstallRequired(); }

    default void onAppInstallRequired() { }

    /** The TV's channel list. */
    default void onChannelsLoaded(ArrayList<ChannelEntry> channels) { onChannelsReceived(channels); }

    default void onChannelList(ArrayList<ChannelEntry> channels) { onChannelsReceived(channels); }

    default void onChannelsReceived(ArrayList<ChannelEntry> channels) { }

    /** The channel the TV shows. */
    default void onCurrentChannel(int channel) { showCurrentChannel(channel); }

    default void showCurrentChannel(int channel) { }

    /** An arrow key of the TV's own remote. */
    default void onArrowKey(int arrowKey) { }
}
