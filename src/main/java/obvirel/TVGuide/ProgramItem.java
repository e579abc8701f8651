/*
 * Holds one broadcast program: its times, titles, channel, crew and cast lists, and flags. It
 * passes between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means editing both in
 * step. Equality identifies a program by channel plus timing, or by key when no start time is
 * known.
 */
package obvirel.TVGuide;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgramItem implements Parcelable {

    public static final Parcelable.Creator<ProgramItem> CREATOR = new Parcelable.Creator<ProgramItem>() {
        @Override
        public ProgramItem createFromParcel(Parcel in) {
            return new ProgramItem(in);
        }

        @Override
        public ProgramItem[] newArray(int size) {
            return new ProgramItem[size];
        }
    };
    public Date startTime = null;
    public Date endTime = null;
    public String startTimeText = "";
    public String endTimeText = "";
    public String title = "";
    public String channel = "";
    public String description = "";
    public String key = "";
    public String genre = "";
    public String category = "";
    /**
     * The value -1 marks a program whose position has not been set through setPosition.
     */
    public int position = -1;
    public int repeatCount = 0;
    public String rating = null;
    public boolean hd;
    public boolean live;
    public int seasonNumber;
    public String url = null;
    public int ageRating;
    private String episodeInfo = null;
    private int duration = 0;
    private String subtitle;
    private ArrayList<String> actors;
    private ArrayList<String> guests;
    private ArrayList<String> writers;
    private ArrayList<String> categories = new ArrayList<>();

    private String studio;

    private boolean favorite = false;

    private String posterUrl = null;
    private String director = null;
    private String producer = null;
    private String country = null;
    private String year = null;

    /**
     * Used when only a start time and title are known: the key falls back to the title, and the
     * time texts stay empty.
     */
    public ProgramItem(Date time, String title) {
        startTime = time;
        this.title = title;
        key = title;
    }

    /**
     * Both dates must be non-null here, because updateTimeTexts formats them immediately.
     */
    public ProgramItem(Date startTime, Date endTime, String title, String channel, String episodeInfo,
                       String key, int duration) {
        this.startTime = startTime;
        this.endTime = endTime;
        updateTimeTexts();
        this.title = title;
        this.channel = channel;
        this.episodeInfo = episodeInfo;
        this.key = key;
        this.duration = duration;
    }

    /**
     * The key equals the title, so equals can still match items that have no start time.
     */
    public ProgramItem(String title) {
        this.title = title;
        key = title;
    }

    /**
     * The read order must mirror writeToParcel field for field, because a Parcel has no names; one
     * swapped line shifts every later value.
     */
    protected ProgramItem(Parcel in) {
        startTime = (Date) in.readSerializable();
        endTime = (Date) in.readSerializable();
        startTimeText = in.readString();
        endTimeText = in.readString();
        title = in.readString();
        channel = in.readString();
        description = in.readString();
        key = in.readString();
        genre = in.readString();
        category = in.readString();
        position = in.readInt();
        subtitle = in.readString();
        episodeInfo = in.readString();
        repeatCount = in.readInt();
        rating = in.readString();
        duration = in.readInt();
        director = in.readString();
        categories = in.createStringArrayList();
        favorite = in.readByte() != 0;
        actors = in.createStringArrayList();
        writers = in.createStringArrayList();
        guests = in.createStringArrayList();
        posterUrl = in.readString();
        producer = in.readString();
        hd = in.readByte() != 0;
        country = in.readString();
        year = in.readString();
        studio = in.readString();
        ageRating = in.readInt();
        live = in.readByte() != 0;
        seasonNumber = in.readInt();
        url = in.readString();
    }

    public void setEpisodeInfo(String s) {
        episodeInfo = s;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    /**
     * Formats both times in 24-hour form with the default time zone, so a start at 8:15 pm becomes
     * "20:15". A fresh formatter is built on each call.
     */
    public void updateTimeTexts() {
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
        startTimeText = tf.format(startTime);
        endTimeText = tf.format(endTime);
    }

    /**
     * The writer, actor and guest lists are created on first add, so their getters return null for
     * a program that never received such an entry.
     */
    public void addWriter(String writer) {
        if (writers == null) writers = new ArrayList<>();
        writers.add(writer);
    }

    public void addActor(String actor) {
        if (actors == null) actors = new ArrayList<>();
        actors.add(actor);
    }

    public void addGuest(String guest) {
        if (guests == null) guests = new ArrayList<>();
        guests.add(guest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProgramItem) {
            ProgramItem o = (ProgramItem) obj;
            // With the same channel and a start time, the start times and durations must match,
            // and end times must match too when this item has one. Without a start time, only the
            // keys are compared.
            return channel.equals(o.channel) && (startTime != null ?
                    startTime.equals(o.startTime) && (endTime != null ?
                            endTime.equals(o.endTime) && duration == o.duration :
                            duration == o.duration) :
                    key != null && key.equals(o.key));
        }
        return false;
    }

    /**
     * Only the channel takes part, as it is the one field that equals always compares.
     */
    @Override
    public int hashCode() {
        return channel != null ? channel.hashCode() : 0;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    /**
     * The stored list itself is returned, so changes made by the caller alter this item.
     */
    public ArrayList<String> getWriters() {
        return writers;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getEpisodeInfo() {
        return episodeInfo;
    }

    /**
     * This expects episode info shaped like "3. Pilot": indexOf finds the dot at 1, and skipping
     * the dot and the space gives "Pilot".
     */
    public String getEpisodeTitle() {
        return getEpisodeInfo().substring(getEpisodeInfo().indexOf(".") + 2);
    }

    /**
     * For "3. Pilot", the text before the dot is "3", which parses to 3. Text before the dot that
     * is not a number throws NumberFormatException.
     */
    public int getEpisodeNumber() {
        return Integer.parseInt(getEpisodeInfo().substring(0, getEpisodeInfo().indexOf(".")));
    }

    public int getDuration() {
        return duration;
    }

    public String getStudio() {
        return studio;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<String> getActors() {
        return actors;
    }

    public ArrayList<String> getGuests() {
        return guests;
    }

    /**
     * Unlike the other lists, categories starts as an empty list, so addCategory needs no null
     * check.
     */
    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getDirector() {
        return director;
    }

    public String getProducer() {
        return producer;
    }

    public String getCountry() {
        return country;
    }

    public String getYear() {
        return year;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    /**
     * Booleans are written as single bytes, 1 or 0, which the Parcel constructor turns back with
     * != 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(startTime);
        dest.writeSerializable(endTime);
        dest.writeString(startTimeText);
        dest.writeString(endTimeText);
        dest.writeString(title);
        dest.writeString(channel);
        dest.writeString(description);
        dest.writeString(key);
        dest.writeString(genre);
        dest.writeString(category);
        dest.writeInt(position);
        dest.writeString(subtitle);
        dest.writeString(episodeInfo);
        dest.writeInt(repeatCount);
        dest.writeString(rating);
        dest.writeInt(duration);
        dest.writeString(director);
        dest.writeStringList(categories);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeStringList(actors);
        dest.writeStringList(writers);
        dest.writeStringList(guests);
        dest.writeString(posterUrl);
        dest.writeString(producer);
        dest.writeByte((byte) (hd ? 1 : 0));
        dest.writeString(country);
        dest.writeString(year);
        dest.writeString(studio);
        dest.writeInt(ageRating);
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeInt(seasonNumber);
        dest.writeString(url);
    }

    /**
     * A program counts as repeated only when repeatCount is positive; the default of 0 means a
     * first airing.
     */
    public boolean isRepeated() {
        return repeatCount > 0;
    }

    public boolean isFavorite() {
        return favorite;
    }

}
