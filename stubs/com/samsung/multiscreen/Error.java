/* Stand-in for Samsung's MultiScreen SDK (com.samsung.multiscreen, a vendor jar no registry here serves): only the
 * members the older version's SamsungTVRemoteControlService calls. The "TV" is one stand-in Samsung TV held in this
 * process, with the TV-side app that answers the remote's commands. */
package com.samsung.multiscreen;

/** Stand-in for MultiScreen's Error: a code (404: the app is not on the TV) and a message (for a reader of the error). */
public class Error {
    private final long code;
    private final String message;

    public Error(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() { return code; }
}
