/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.core;

/** Stand-in for Connect SDK's ChannelInfo: one channel of the TV's list. */
public class ChannelInfo {
    private final int majorNumber;
    private final String name;

    public ChannelInfo(int majorNumber, String name) {
        this.majorNumber = majorNumber;
        this.name = name;
    }

    public int getMajorNumber() { return majorNumber; }

    public String getName() { return name; }
}
