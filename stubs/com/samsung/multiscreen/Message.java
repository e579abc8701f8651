/* Stand-in for Samsung's MultiScreen SDK (com.samsung.multiscreen, a vendor jar no registry here serves): only the
 * members the older version's SamsungTVRemoteControlService calls. The "TV" is one stand-in Samsung TV held in this
 * process, with the TV-side app that answers the remote's commands. */
package com.samsung.multiscreen;

/** Stand-in for MultiScreen's Message: an event and its data as the TV app sent them. */
public class Message {
    private final String event;
    private final Object data;

    Message(String event, Object data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() { return event; }

    public Object getData() { return data; }
}
