package obvirel.TVGuide;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import common.DeviceInfo;
import common.RemoteView;
import common.SmartTVDatabase;

/**
 * A bound Service that drives one kind of Smart TV (LG, Samsung). It searches for TVs while it
 * lives; the screen bound to it gets a {@link RemoteCallbacks} binder, sends commands through it and
 * hears the TV's answers as the {@link RemoteView} it sets.
 */
public abstract class BaseRemoteService extends Service {

    /** The bound screen; null while none is bound. */
    protected RemoteView view;

    private RemoteCallbacks callbacks;

    /** The user's Smart TVs (those added on the Smart TV screen or used for an import). */
    static ArrayList<DeviceInfo> savedDevices(Context context) {
        return new SmartTVDatabase(context).getAll();
    }

    /** The vendor of the TVs this service drives ({@link DeviceInfo#LG}, {@link DeviceInfo#SAMSUNG}). */
    private int vendor() {
        return this instanceof SamsungTVRemoteControlService ? DeviceInfo.SAMSUNG : DeviceInfo.LG;
    }

    /** The screen's view, with this service's vendor on every TV reported to it. */
    private RemoteView stamped(RemoteView target) {
        return (RemoteView) Proxy.newProxyInstance(RemoteView.class.getClassLoader(), new Class<?>[]{RemoteView.class}, (proxy, method, args) -> {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof DeviceInfo d && d.getType() == 0) {
                        args[i] = new DeviceInfo(d.getName(), d.getHost(), d.uid(), vendor());
                    }
                }
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    // A service overrides one method of each pair below (LG's names or Samsung's); the other
    // forwards to it.

    abstract boolean isConnected();

    abstract void startDiscovery();

    abstract void stopDiscovery();

    /** Whether this device can drive this kind of TV; only then does the service search for one. */
    boolean isSupported() {
        return true;
    }

    /** The binder a screen gets; a kind of TV with extra commands returns its own subclass. */
    protected RemoteCallbacks createListener() {
        return createCallbacks();
    }

    protected RemoteCallbacks createCallbacks() {
        return new RemoteCallbacks();
    }

    void connect(DeviceInfo d) {
        selectDevice(d);
    }

    void selectDevice(DeviceInfo d) {
        connect(d);
    }

    void selectChannel(int channel) {
        setChannel(channel);
    }

    void setChannel(int channel) {
        selectChannel(channel);
    }

    /** Asks the TV for its channel list; it arrives as {@link RemoteView#onChannelsReceived}. */
    void loadChannels() {
        requestChannelList();
    }

    void requestChannelList() {
        loadChannels();
    }

    void restorePreviousChannel() {
        sendPrevChannel();
    }

    void sendPrevChannel() {
        restorePreviousChannel();
    }

    /** Tells the view the TV's channel ({@link RemoteView#showCurrentChannel}). */
    void notifyCurrentChannel() {
        requestCurrentChannel();
    }

    void requestCurrentChannel() {
        notifyCurrentChannel();
    }

    void volumeUp2() {
        sendVolumeUp();
    }

    void sendVolumeUp() {
        volumeUp2();
    }

    void volumeDown2() {
        sendVolumeDown();
    }

    void sendVolumeDown() {
        volumeDown2();
    }

    void volumeToZero() {
        sendMute();
    }

    void sendMute() {
        volumeToZero();
    }

    ArrayList<DeviceInfo> listDevices() {
        return getDevices();
    }

    ArrayList<DeviceInfo> getDevices() {
        return listDevices();
    }

    /** Reads the TV's state again (its channels and current channel). */
    void refresh() {
        loadChannels();
    }

    /** Whether the TV's volume can be set outright (not only stepped). */
    boolean hasVolumeControl() {
        return false;
    }

    /** Switches the TV off; a kind of TV its service cannot switch off ignores it. */
    void powerOff2() {
    }

    /** Brings the TV's own picture back in front of the remote's TV app; only Samsung's app covers it. */
    void showTvWindow() {
    }

    /** Frees what the service holds for its TV when the service ends. */
    void onRelease() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isSupported()) {
            startDiscovery();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (callbacks == null) {
            callbacks = createListener();
        }
        return callbacks;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        view = null;
        return false;
    }

    @Override
    public void onDestroy() {
        stopDiscovery();
        onRelease();
        view = null;
        super.onDestroy();
    }

    /** The remote a bound screen holds: each call is one command to the TV the service drives. */
    public class RemoteCallbacks extends Binder {

        /** Sets the screen that hears the TV, and tells it the TVs already found. */
        public void setListener(RemoteView listener) {
            view = listener == null ? null : stamped(listener);
            if (view != null) {
                for (DeviceInfo d : listDevices()) {
                    view.onDeviceFound(d);
                }
            }
        }

        /** The one screen's listener: it replaces the one set before. */
        public void addListener(RemoteView listener) {
            setListener(listener);
        }

        public boolean isConnected() {
            return BaseRemoteService.this.isConnected();
        }

        public void selectDevice(DeviceInfo device) {
            connect(device);
        }

        public void requestChannelList() {
            loadChannels();
        }

        public void selectChannel(int channel) {
            BaseRemoteService.this.selectChannel(channel);
        }

        public void prevChannel() {
            restorePreviousChannel();
        }

        public void showChannelInfo() {
            notifyCurrentChannel();
        }

        public void refresh() {
            BaseRemoteService.this.refresh();
        }

        public boolean hasVolumeControl() {
            return BaseRemoteService.this.hasVolumeControl();
        }

        public void volumeUp() {
            volumeUp2();
        }

        public void volumeDown() {
            volumeDown2();
        }

        /** A long press of volume down silences the TV. */
        public void volumeDownLongPress() {
            volumeToZero();
        }

        public void togglePower() {
            powerOff2();
        }
    }
}
