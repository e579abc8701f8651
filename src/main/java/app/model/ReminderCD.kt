/*
 * Holds one reminder for a broadcast program: program and channel identity, start and stop times,
 * timeshift, status flags and optional descriptive metadata stored as strings. Equality checks
 * every constructor field, and hashCode folds the same fields in the same order, so the two stay
 * consistent. Many fields are var, so an instance used as a hash key or set element must not have
 * those fields changed while stored, or its stored hash no longer matches.
 */
package app.model

class ReminderCD(
    var programId: String,
    var name: String,
    var start: Long,
    var stop: Long,
    val channelId: String,
    val timeshift: Int,
    val channelBothId: String,
    val channelUUID: String,
    val channelNumber: Int,
    val channelName: String,
    val uuid: String,
    var isActive: Boolean,
    var isWrong: Boolean,
    val week: String?,
    val version: String?,
    var actors: String?,
    var age: String?,
    var category: String?,
    var country: String?,
    var desc: String?,
    var directors: String?,
    var genres: String?,
    var images: String?,
    var imdbRating: String?,
    var imdbURL: String?,
    var isLive: Boolean,
    var isPremier: Boolean,
    var kpRating: String?,
    var kpURL: String?,
    var subTitle: String?,
    var year: String?,
    var presenters: String?
) {

    /**
     * Returns false at the first field that differs, so the order of checks affects only speed,
     * not the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReminderCD) return false

        if (programId != other.programId) return false
        if (name != other.name) return false
        if (start != other.start) return false
        if (stop != other.stop) return false
        if (channelId != other.channelId) return false
        if (timeshift != other.timeshift) return false
        if (channelBothId != other.channelBothId) return false
        if (channelUUID != other.channelUUID) return false
        if (channelNumber != other.channelNumber) return false
        if (channelName != other.channelName) return false
        if (uuid != other.uuid) return false
        if (isActive != other.isActive) return false
        if (isWrong != other.isWrong) return false
        // Nullable fields compare with Kotlin's ==, so two nulls are equal and null never equals a
        // non-null string.
        if (week != other.week) return false
        if (version != other.version) return false
        if (actors != other.actors) return false
        if (age != other.age) return false
        if (category != other.category) return false
        if (country != other.country) return false
        if (desc != other.desc) return false
        if (directors != other.directors) return false
        if (genres != other.genres) return false
        if (images != other.images) return false
        if (imdbRating != other.imdbRating) return false
        if (imdbURL != other.imdbURL) return false
        if (isLive != other.isLive) return false
        if (isPremier != other.isPremier) return false
        if (kpRating != other.kpRating) return false
        if (kpURL != other.kpURL) return false
        if (subTitle != other.subTitle) return false
        if (year != other.year) return false
        if (presenters != other.presenters) return false

        return true
    }

    /**
     * Combines field hashes as result = 31 * result + fieldHash, in the same field order as
     * equals, so equal reminders always get equal hashes; Int arithmetic wraps silently on
     * overflow.
     */
    override fun hashCode(): Int {
        var result = programId.hashCode()
        result = 31 * result + name.hashCode()
        // Long.hashCode folds the high and low 32 bits together with xor, so a start of 5 adds 5,
        // while values beyond Int range still mix both halves.
        result = 31 * result + start.hashCode()
        result = 31 * result + stop.hashCode()
        result = 31 * result + channelId.hashCode()
        // Int fields are added directly, since an Int's hash is its own value.
        result = 31 * result + timeshift
        result = 31 * result + channelBothId.hashCode()
        result = 31 * result + channelUUID.hashCode()
        result = 31 * result + channelNumber
        result = 31 * result + channelName.hashCode()
        result = 31 * result + uuid.hashCode()
        // Boolean hashes follow the JVM convention: true gives 1231 and false gives 1237.
        result = 31 * result + isActive.hashCode()
        result = 31 * result + isWrong.hashCode()
        // A null optional field contributes 0, so with week and version both null, those two steps
        // only multiply the running result by 31.
        result = 31 * result + (week?.hashCode() ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        result = 31 * result + (actors?.hashCode() ?: 0)
        result = 31 * result + (age?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (directors?.hashCode() ?: 0)
        result = 31 * result + (genres?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + (imdbRating?.hashCode() ?: 0)
        result = 31 * result + (imdbURL?.hashCode() ?: 0)
        result = 31 * result + isLive.hashCode()
        result = 31 * result + isPremier.hashCode()
        result = 31 * result + (kpRating?.hashCode() ?: 0)
        result = 31 * result + (kpURL?.hashCode() ?: 0)
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (year?.hashCode() ?: 0)
        result = 31 * result + (presenters?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field and prints absent optional fields as null, so the output can be long when
     * descriptive text is set.
     */
    override fun toString(): String {
        return "ReminderCD(programId=$programId, name=$name, start=$start, stop=$stop, channelId=$channelId, " +
                "timeshift=$timeshift, channelBothId=$channelBothId, channelUUID=$channelUUID, " +
                "channelNumber=$channelNumber, channelName=$channelName, uuid=$uuid, isActive=$isActive, " +
                "isWrong=$isWrong, week=$week, version=$version, actors=$actors, age=$age, category=$category, " +
                "country=$country, desc=$desc, directors=$directors, genres=$genres, images=$images, " +
                "imdbRating=$imdbRating, imdbURL=$imdbURL, isLive=$isLive, isPremier=$isPremier, kpRating=$kpRating, " +
                "kpURL=$kpURL, subTitle=$subTitle, year=$year, presenters=$presenters)"
    }
}
