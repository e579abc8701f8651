/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.service.capability;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import java.util.List;

/** Stand-in for Connect SDK's TVControl capability: the TV's channels. */
public interface TVControl {
    interface ChannelListListener extends ResponseListener<List<ChannelInfo>> { }

    interface ChannelListener extends ResponseListener<ChannelInfo> { }

    void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener);

    void getChannelList(ChannelListListener listener);

    void getCurrentChannel(ChannelListener listener);
}
