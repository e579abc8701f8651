/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/** Stand-in for Connect SDK's KeyControl capability: remote-control key presses. */
public interface KeyControl {
    enum KeyCode {
        NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9;

        /** The digit key for 0..9, null for any other value. */
        public static KeyCode createFromInteger(int keyCode) {
            return keyCode >= 0 && keyCode <= 9 ? values()[keyCode] : null;
        }
    }

    void sendKeyCode(KeyCode keycode, ResponseListener<Object> listener);

    void ok(ResponseListener<Object> listener);
}
