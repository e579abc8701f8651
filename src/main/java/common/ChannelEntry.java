package common;

/** One channel as a Smart TV lists it: its number on the TV and its name there. */
public class ChannelEntry {
    public final int number;
    public final String name;

    public ChannelEntry(int number, String name) {
        this.number = number;
        this.name = name;
    }
}
