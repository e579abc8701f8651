/* Stand-in for Samsung's MultiScreen SDK (com.samsung.multiscreen, a vendor jar no registry here serves): only the
 * members the older version's SamsungTVRemoteControlService calls. The "TV" is one stand-in Samsung TV held in this
 * process, with the TV-side app that answers the remote's commands. */
package com.samsung.multiscreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for MultiScreen's Channel: the message channel between the phone and the TV app. */
public class Channel {
    public interface OnMessageListener { void onMessage(Message message); }

    public interface OnErrorListener { void onError(Error error); }

    public interface OnDisconnectListener { void onDisconnect(Client client); }

    private final Map<String, List<OnMessageListener>> messageListeners = new HashMap<>();
    OnErrorListener errorListener;
    OnDisconnectListener disconnectListener;

    public void addOnMessageListener(String event, OnMessageListener listener) {
        messageListeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) { errorListener = listener; }

    public void setOnDisconnectListener(OnDisconnectListener listener) { disconnectListener = listener; }

    public void removeAllListeners() {
        messageListeners.clear();
        errorListener = null;
        disconnectListener = null;
    }

    /** A message from the TV app reaches the listeners of its event. */
    void deliver(Message message) {
        List<OnMessageListener> listeners = messageListeners.get(message.getEvent());
        if (listeners != null) for (OnMessageListener l : new ArrayList<>(listeners)) l.onMessage(message);
    }
}
