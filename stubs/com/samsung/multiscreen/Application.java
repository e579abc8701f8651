/* Stand-in for Samsung's MultiScreen SDK (com.samsung.multiscreen, a vendor jar no registry here serves): only the
 * members the older version's SamsungTVRemoteControlService calls. The "TV" is one stand-in Samsung TV held in this
 * process, with the TV-side app that answers the remote's commands. */
package com.samsung.multiscreen;

import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for MultiScreen's Application: the remote's app on the stand-in TV. connect() launches it
 * (a start command in the "id" launch attribute runs at once); publish() to "host" sends it a command.
 */
public class Application extends Channel {
    private final Service service;
    private final Map<String, Object> startArgs;
    private boolean connected;

    Application(Service service, String appId, String channelId, Map<String, Object> startArgs) {
        this.service = service;
        this.startArgs = startArgs;
    }

    public void connect(Map<String, String> attributes, Result<Client> result) {
        connected = true;
        if (result != null) result.onSuccess(new Client("host"));
        Object start = startArgs == null ? null : startArgs.get("id");
        if (start != null) {
            try {
                JSONObject command = new JSONObject(start.toString());
                service.run(this, command.getString("action"), command.optString("value"));
            } catch (JSONException e) {
                if (errorListener != null) errorListener.onError(new Error(400, e.getMessage()));
            }
        }
    }

    public void disconnect(boolean stopOnDisconnect, Result<Client> result) {
        connected = false;
        if (result != null) result.onSuccess(new Client("host"));
    }

    public void install(Result<Boolean> result) {
        service.received.add("install");
        if (result != null) result.onSuccess(true);
    }

    public void publish(String event, Object data, String target) {
        if (!connected) {
            if (errorListener != null) errorListener.onError(new Error(500, "not connected"));
            return;
        }
        if ("host".equals(target)) service.run(this, event, data);
    }
}
