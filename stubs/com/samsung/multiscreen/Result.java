/* Stand-in for Samsung's MultiScreen SDK (com.samsung.multiscreen, a vendor jar no registry here serves): only the
 * members the older version's SamsungTVRemoteControlService calls. The "TV" is one stand-in Samsung TV held in this
 * process, with the TV-side app that answers the remote's commands. */
package com.samsung.multiscreen;

/** Stand-in for MultiScreen's Result: the answer to one asynchronous request. */
public interface Result<T> {
    void onSuccess(T result);

    void onError(Error error);
}
