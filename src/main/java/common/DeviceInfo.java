package common;

import java.util.Objects;

/**
 * A Smart TV found on the network: its name, its host (IP address), the id its SDK gives it and, once
 * known, its vendor type ({@link #LG}, {@link #SAMSUNG}: which remote service drives it; 0 unknown).
 */
public class DeviceInfo {
    public static final int LG = 1;
    public static final int SAMSUNG = 2;

    private final String name;
    private final String host;
    private final String uid;
    private final int type;

    public DeviceInfo(String name, String host, String uid, int type) {
        this.name = name;
        this.host = host;
        this.uid = uid;
        this.type = type;
    }

    public static DeviceInfo create(String name, String host, String uid) {
        return new DeviceInfo(name, host, uid, 0);
    }

    public int getType() { return type; }

    public String name() { return name; }

    /** The vendor id ({@link #LG}, {@link #SAMSUNG}): which remote service drives this TV. */
    public int id() { return type; }

    public String uid() { return uid; }

    public String getName() { return name; }

    public String getHost() { return host; }

    public String getIpAddress() { return host; }

    /** The same TV: same SDK id and host. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo)) return false;
        DeviceInfo d = (DeviceInfo) o;
        return Objects.equals(uid, d.uid) && Objects.equals(host, d.host);
    }

    @Override
    public int hashCode() { return Objects.hash(uid, host); }
}
