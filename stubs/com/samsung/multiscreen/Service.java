/* Stand-in for Samsung's MultiScreen SDK (com.samsung.multiscreen, a vendor jar no registry here serves): only the
 * members the older version's SamsungTVRemoteControlService calls. The "TV" is one stand-in Samsung TV held in this
 * process, with the TV-side app that answers the remote's commands. */
package com.samsung.multiscreen;

import android.content.Context;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MultiScreen's Service: a simple Samsung TV with the remote's TV-side app installed.
 * The app answers the remote's commands ("getChannelsList", "changeChannel", "volumeUp", ...) from the
 * TV's small fixed channel list (its own data); every command is appended to {@link #received}.
 */
public class Service {
    /** The one Samsung TV on the stand-in network. */
    public static final Service STAND_IN_TV = new Service("Stand-in Samsung TV", Uri.parse("http://127.0.0.2:8001/api/v2/"), "stand-in-samsung-tv");

    /** What the TV app was sent, in order, e.g. "getChannelsList", "changeChannel 2", "volumeUp". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final String name;
    private final Uri uri;
    private final String id;
    private final long[] numbers = {1, 2, 7};
    private final String[] names = {"First Sample", "News Sample", "Unknown Channel"};
    private int current = 0;

    Service(String name, Uri uri, String id) {
        this.name = name;
        this.uri = uri;
        this.id = id;
    }

    public static Search search(Context context) { return new Search(); }

    public String getName() { return name; }

    public Uri getUri() { return uri; }

    public String getId() { return id; }

    public Application createApplication(String appId, String channelId) {
        return new Application(this, appId, channelId, null);
    }

    public Application createApplication(String appId, String channelId, Map<String, Object> startArgs) {
        return new Application(this, appId, channelId, startArgs);
    }

    private HashMap<String, Object> channel(int index) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("major", numbers[index]);
        map.put("channelName", names[index]);
        return map;
    }

    /** The TV app runs one command and answers on the app channel, as the remote's TV app does. */
    void run(Application app, String action, Object value) {
        received.add(value == null || "".equals(value) ? action : action + " " + value);
        switch (action) {
            case "getChannelsList": {
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < numbers.length; i++) list.add(channel(i));
                app.deliver(new Message("getChannelsListResult", list));
                break;
            }
            case "getCurrentChannel":
                app.deliver(new Message("onCurrentChannelResult", channel(current)));
                break;
            case "changeChannel": {
                long number = Long.parseLong(String.valueOf(value));
                for (int i = 0; i < numbers.length; i++) {
                    if (numbers[i] == number) {
                        current = i;
                        app.deliver(new Message("onChannelChangeResult", channel(i)));
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
