/*
 * Keeps the stored week program files in step with a server, running as a background intent
 * service. onHandleIntent takes a wake lock, sets the running flag and passes the intent action to
 * handleAction, which dispatches to the full download, single-channel download, delete and
 * relocation routines. A full download reads per-week versions from one of two servers and picks
 * the buckets covering the user's channels. It then downloads one zip per week and bucket as
 * resumable temp files, unpacks the wanted entries and records each finished week's version.
 * Progress goes through ProgressReporter, and SharedPreferences keep bucket and timing state
 * between runs.
 */
package obvirel.TVGuide

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager

import androidx.core.content.edit

import bb.ReminderStore

import cb.DownloadStage
import cb.ProgressReporter

import ta.ChannelDbHelper
import ta.HdChannelAliases
import ta.UrlBuilder
import ta.VersionStore
import ta.WeekCatalog

import ya.copyWithProgress
import ya.getBool
import ya.getIntegerFromSettings
import ya.prefs

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.zip.ZipFile

class ProgramDownloader : IntentService("ProgramDownloader") {

    companion object {

        @Volatile
        private var running = false

        val isDownloading: Boolean get() = running

        /**
         * Clears stored week versions and the cached bucket keys, so the next run treats every
         * week as outdated and fetches the bucket list again. It then cleans both the internal and
         * the external files dirs. Directories whose name parses as an integer are week data. With
         * onlyCurrentWeeks, only those listed by WeekCatalog.weeksForSave() are removed; otherwise
         * every numeric one is. Staging directories and leftover temp zip files are removed in
         * either case.
         */
        private fun deleteAllDownloads(context: Context, onlyCurrentWeeks: Boolean) {
            val progress = ProgressReporter.get()
            progress.report(DownloadStage.STARTED)
            VersionStore.clearVersions(context)
            context.prefs().edit().run {
                remove("pr_bu_ve")
                remove("pr_bu_te")
                apply()
            }
            // при onlyCurrentWeeks удаляются только текущие недели, иначе все недельные папки
            val currentWeeks = if (onlyCurrentWeeks) WeekCatalog.weeksForSave().first else null
            for (dir in listOfNotNull(context.filesDir, context.getExternalFilesDir(null))) {
                val files = dir.listFiles() ?: continue
                for (file in files) {
                    val fileName = file.name
                    if (file.isDirectory) {
                        val isDataDir = fileName.toIntOrNull() != null
                        val dataRemovable = currentWeeks == null || fileName in currentWeeks
                        // && binds tighter than ||, so a staging directory is deleted whatever
                        // currentWeeks holds.
                        if (isDataDir && dataRemovable || fileName.contains("_tmp_download")) {
                            file.deleteRecursively()
                        }
                    } else {
                        if (fileName.contains(".tmp_download") || fileName.contains(".tmp_complete")) {
                            file.delete()
                        }
                    }
                }
            }
            progress.report(DownloadStage.CLEARED)
        }

        /**
         * Prunes storage at most once per calendar week. The WEEK_OF_YEAR of the last pruning is
         * kept in pref_week_for_old_del, and the method returns at once when it matches. Every
         * directory, numeric or not, whose name is not in the keep set is deleted, and the version
         * store is trimmed to the same set. Inside the kept week dirs, files for channels no
         * longer in the channel database are removed.
         */
        private fun deleteOldWeeks(context: Context, allWeeks: Array<String>) {
            val weekForOld = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
            if (context.prefs().getInt("pref_week_for_old_del", 0) == weekForOld) return
            // The keep count comes from settings, falling back to the integer resource default.
            val weeksToSave = context.getIntegerFromSettings(
                R.string.download_save_weeks_key,
                R.integer.download_save_weeks_key_default_value
            )
            val savedWeeks = WeekCatalog.weeksForSave(weeksToSave)
            // The keep set joins the first list from weeksForSave, the values of its second map,
            // and every week the server currently offers.
            val nearWeeks = (savedWeeks.first.toSet() + savedWeeks.second.values.toSet() + allWeeks.toSet())
                .toTypedArray()
            for (dir in listOfNotNull(context.filesDir, context.getExternalFilesDir(null))) {
                val files = dir.listFiles() ?: continue
                for (file in files) {
                    if (file.isDirectory && file.name !in nearWeeks) {
                        file.deleteRecursively()
                    }
                }
            }
            VersionStore.retainWeeks(context, nearWeeks)

            val channelIds = ChannelDbHelper(context).run {
                val ids = loadChannelIds()
                close()
                ids
            }
            // An empty channel list skips the per-file pass, so an empty database cannot wipe
            // every program file.
            if (channelIds.isNotEmpty()) {
                for (dir in listOfNotNull(context.filesDir, context.getExternalFilesDir(null))) {
                    for (weekDir in nearWeeks.map { File(dir, it) }) {
                        val fileList = weekDir.listFiles() ?: continue
                        for (file in fileList) {
                            // Files are matched by name without extension, e.g. abc.dat stays only
                            // when abc is a channel id.
                            if (file.nameWithoutExtension !in channelIds) file.delete()
                        }
                    }
                }
            }
            // The week number is written only at the end, so an exception before this point leaves
            // the pruning to run again on the next call.
            context.prefs().edit().run {
                putInt("pref_week_for_old_del", weekForOld)
                apply()
            }
        }

        /**
         * Runs one full download and returns true on success or when nothing on the server is
         * newer. operationId 1 is the manual run, which reports every stage with real percentages.
         * 2 is the automatic run, which broadcasts its result. Other values, such as 3, run
         * without stage reports. Every failed check reports FAILED only for 1 and returns false.
         */
        private fun runDownload(context: Context, operationId: Int): Boolean {
            val progress = ProgressReporter.get()
            val workingDir = getWorkingDir(context) ?: run {
                if (operationId == 1) progress.report(DownloadStage.FAILED)
                return false
            }

            // Non-manual runs send 0 for every check-stage percentage.
            fun percent(p: Int) = if (operationId == 1) p else 0

            progress.report(DownloadStage.CHECK, percent(3))

            val preferences = context.prefs()
            val builder = UrlBuilder()
            val cdnFirst = preferences.getBoolean("prefcdndnld", false)
            // The order of the two version URLs follows prefcdndnld, so the server that answered
            // last time is tried first.
            val chain = if (cdnFirst)
                listOf({ builder.cdnVersionsUrl() }, { builder.versionsUrl() })
            else
                listOf({ builder.versionsUrl() }, { builder.cdnVersionsUrl() })

            val versions = chain.withIndex().firstNotNullOfOrNull { (index, urlOf) ->
                // первый сервер не ответил: запоминаем второй как основной
                if (index > 0) preferences.edit().putBoolean("prefcdndnld", !cdnFirst).apply()
                fetchServerVersions(context, builder.openConnection(urlOf()))
            } ?: run {
                if (operationId == 1) progress.report(DownloadStage.FAILED)
                return false
            }

            // distributionVersion keys the bucket layout; availableChannels maps each week name to
            // its server version.
            val (distributionVersion, availableChannels) = versions
            val allWeeks = availableChannels.keys.toTypedArray()
            // Pruning runs with the server's weeks in the keep set, so no week the server offers
            // is deleted here.
            deleteOldWeeks(context, allWeeks)

            // After a channel edit every week counts as version 0, so any week the server lists
            // with a version above 0 is downloaded again.
            val currentVersions = if (preferences.getBoolean("is_after_edit_channels", false))
                allWeeks.associateWithTo(HashMap()) { 0 }
            else
                VersionStore.getVersions(context, allWeeks)

            // A week is downloaded only when its server version is strictly greater, e.g. server 7
            // against local 5 downloads, 5 against 5 does not.
            val weeksToDownload = allWeeks.filter {
                val newVersion = availableChannels[it]
                val oldVersion = currentVersions[it] ?: 0
                newVersion != null && newVersion > oldVersion
            }.toMutableList()

            if (weeksToDownload.isEmpty()) {
                if (operationId == 1) progress.report(DownloadStage.NEW)
                return true
            }

            val weekChannels = ChannelDbHelper(context).run {
                val channels = loadChannelIds()
                close()
                channels
            }
            // With no channel in the database there is nothing to extract, so the run fails.
            if (weekChannels.isEmpty()) {
                if (operationId == 1) progress.report(DownloadStage.FAILED)
                return false
            }

            progress.report(DownloadStage.CHECK, percent(25))

            val bucketChannels = HashSet<String>()
            // True means the bucket set cached in pr_bu_te can be reused: it was chosen for the
            // same distribution version and neither channel-edit flag is set. Otherwise the bucket
            // list is read again, from the fallback URL when the first yields null.
            val isBucketChanged = preferences.getInt("pr_bu_ve", 0) == distributionVersion
                    && !preferences.getBoolean("is_after_edit_channels", false)
                    && !preferences.getBoolean("is_after_edit_channels_2", false)
            if (isBucketChanged) {
                bucketChannels.addAll(preferences.getStringSet("pr_bu_te", null) ?: HashSet())
            } else {
                val selectedBuckets = selectBucketChannels(
                    builder.openConnection(builder.bucketsUrl(distributionVersion)),
                    weekChannels
                ) ?: selectBucketChannels(
                    builder.openConnection(builder.fallbackBucketsUrl(distributionVersion)),
                    weekChannels
                )
                // Only a non-null selection is cached. is_after_edit_channels_2 is cleared here,
                // while is_after_edit_channels stays set until a full success.
                if (selectedBuckets != null) {
                    preferences.edit()
                        .putInt("pr_bu_ve", distributionVersion)
                        .putStringSet("pr_bu_te", selectedBuckets)
                        .putBoolean("is_after_edit_channels_2", false)
                        .apply()
                    bucketChannels.addAll(selectedBuckets)
                }
            }
            // No buckets means nothing can be fetched; the cache keys are dropped so the next run
            // reads the bucket list again.
            if (bucketChannels.isEmpty()) {
                if (operationId == 1) progress.report(DownloadStage.FAILED)
                preferences.edit()
                    .remove("pr_bu_ve")
                    .remove("pr_bu_te")
                    .apply()
                return false
            }

            progress.report(DownloadStage.CHECK, percent(50))

            // Each week-bucket pair gets an equal integer share of 100: 2 weeks and 5 buckets give
            // 10 each, while more than 100 pairs give 0.
            val unitPercent = 100 / (weeksToDownload.size * bucketChannels.size)
            var progressPercent = 0

            // Fetches the zip for one week and bucket and returns whether a completed copy exists
            // afterwards. The running total is advanced first, so this pair reports between
            // currentProgress and nextProgress. For example, the third call with a unit of 10
            // spans 20 to 30.
            fun downloadWeekFiles(currentWeek: String, remoteDir: String): Boolean {
                progressPercent += unitPercent
                val nextProgress = progressPercent
                val currentProgress = nextProgress - unitPercent
                val remoteCurrentVersion = availableChannels[currentWeek]!!
                val localCurrentVersion = currentVersions[currentWeek]!!
                // The CDN URL is tried first when the local version is at or below the stored
                // cdmxusven value or the CDN is the preferred server; otherwise only the main URL
                // is used.
                val smartDownload =
                    localCurrentVersion <= preferences.getInt("cdmxusven", -1)
                            || preferences.getBoolean("prefcdndnld", false)
                // Names carry week, server version, local version and bucket, e.g. week 12,
                // versions 5 and 3 and bucket a give 12_5_3_a. A newer server version therefore
                // never resumes an older partial file.
                val prefix = "${currentWeek}_${remoteCurrentVersion}_${localCurrentVersion}_$remoteDir"
                val dotCopied = File(workingDir, "$prefix.tmp_complete")
                // A .tmp_complete file left by an earlier interrupted run is reused without
                // downloading; a .tmp_download file is resumed from its current length.
                if (!dotCopied.exists()) {
                    val dotDownloaded = File(workingDir, "$prefix.tmp_download")
                    // An exception from the CDN attempt, or a non-206 answer, falls through to the
                    // main URL, which appends to the same partial file.
                    val cdnDownloaded = smartDownload && try {
                        downloadFile(
                            builder.openConnection(
                                builder.cdnWeekUrl(currentWeek, remoteCurrentVersion, localCurrentVersion, remoteDir)
                            ),
                            dotDownloaded, currentProgress, nextProgress, progress
                        ) != null
                    } catch (e: Exception) {
                        false
                    }
                    if (!cdnDownloaded) {
                        // Exceptions from this attempt propagate out of downloadWeekFiles into the
                        // caller's try and fail the whole run.
                        downloadFile(
                            builder.openConnection(
                                builder.weekUrl(currentWeek, remoteCurrentVersion, localCurrentVersion, remoteDir)
                            ),
                            dotDownloaded, currentProgress, nextProgress, progress
                        )
                    }
                    // The rename marks the zip as complete; when renaming fails, the file is
                    // copied with a 128 KiB buffer and the partial is removed.
                    if (!dotDownloaded.renameTo(dotCopied)) {
                        dotDownloaded.copyTo(dotCopied, true, 131072)
                        dotDownloaded.delete()
                    }
                }
                if (!dotCopied.exists()) {
                    // Removing the partial here makes the next run start this pair from byte 0.
                    File(workingDir, "$prefix.tmp_download").delete()
                    return false
                }
                return true
            }

            try {
                val downloadWeeks = HashMap<String, HashSet<File>>()
                // Every pair is downloaded before any unpacking, so a download failure leaves
                // existing week data untouched and keeps completed zips for the next run.
                for (week in weeksToDownload) {
                    val downloadDirs = HashSet<File>()
                    downloadWeeks[week] = downloadDirs

                    for (remoteFileName in bucketChannels) {
                        if (!downloadWeekFiles(week, remoteFileName)) throw IOException()
                        // The path rebuilt here matches the prefix naming inside
                        // downloadWeekFiles.
                        downloadDirs.add(File(workingDir, "${week}_${availableChannels[week]}_${currentVersions[week]}_$remoteFileName.tmp_complete"))
                    }
                }

                // With more than 500 million free bytes, each week is unpacked into a separate
                // <week>_tmp_download directory and moved into place only when complete. Otherwise
                // entries are written straight into the live week directory.
                if (workingDir.freeSpace / 1_000_000 > 500)  {  // размер раздела
                    progress.report(DownloadStage.UNZIP, 105)
                    val completedWeeks = HashSet<String>()
                    val usedZips = ArrayList<File>()
                    for ((dir, files) in downloadWeeks) {
                        val program = File(workingDir, "${dir}_tmp_download")
                        // hasMore counts down once per zip that exists; a missing zip leaves it
                        // above 0, so that week is neither moved nor given its new version.
                        var hasMore = files.size
                        var dirCreated = false
                        for (file in files) {
                            if (!file.exists()) continue
                            ZipFile(file).use { zip ->
                                for (entry in zip.entries()) {
                                    val entryFileName = entry.name
                                    // Entries whose name contains empty are skipped, and so are
                                    // channels outside the user's list, judged by the part before
                                    // the last .dat. A name without .dat makes substring throw,
                                    // and the outer catch turns that into a failed run.
                                    if ("empty" in entryFileName) continue
                                    val channelName = entryFileName.substring(0, entryFileName.lastIndexOf(".dat"))
                                    if (channelName !in weekChannels) continue
                                    // entryTarget drops entries whose resolved path falls outside
                                    // the target directory.
                                    val entryFile = entryTarget(program, entryFileName) ?: continue
                                    // The directory is created lazily, so a week with no matching
                                    // entry leaves no staging directory behind.
                                    if (!dirCreated) {
                                        dirCreated = true
                                        program.mkdir()
                                    }
                                    zip.getInputStream(entry).use { input ->
                                        entryFile.outputStream().use { input.copyTo(it, 131072) }
                                    }
                                }
                            }
                            usedZips.add(file)
                            hasMore--
                        }
                        if (hasMore == 0) completedWeeks.add(dir)
                    }

                    // Zips are removed only after every week has been unpacked, so a throw during
                    // extraction keeps them for reuse as .tmp_complete files.
                    usedZips.forEach(File::delete)

                    if (completedWeeks.isNotEmpty()) {
                        progress.report(DownloadStage.STARTED, 110)
                        completedWeeks.forEach { dir ->
                            val program = File(workingDir, "${dir}_tmp_download")
                            val dest = File(workingDir, dir)
                            // если папку недели нельзя просто переименовать, файлы переносятся по одному
                            if (dest.exists() || !program.renameTo(dest)) {
                                program.listFiles()?.let {
                                    for (oldFile in it) {
                                        oldFile.copyTo(File(dest, oldFile.name), true, 131072)
                                        oldFile.delete()
                                    }
                                }
                                program.deleteRecursively()
                            }
                            // The version is stored only once the data is in the live directory,
                            // so a move that throws leaves the week outdated for the next run.
                            VersionStore.setVersion(context, dir, availableChannels[dir]!!)
                        }
                    }
                } else {
                    progress.report(DownloadStage.UNZIP_STARTED, 105)
                    Thread.sleep(500L)
                    val usedZips = ArrayList<File>()
                    for ((dir, files) in downloadWeeks) {
                        // This path overwrites same-named files in the live week directory and
                        // creates it only if absent.
                        val program = File(workingDir, dir)
                        var dirCreated = program.exists()
                        var hasMore = files.size
                        for (file in files) {
                            if (!file.exists()) continue
                            ZipFile(file).use { zip ->
                                for (entry in zip.entries()) {
                                    val entryFileName = entry.name
                                    if ("empty" in entryFileName) continue
                                    val channelName = entryFileName.substring(0, entryFileName.lastIndexOf(".dat"))
                                    if (channelName !in weekChannels) continue
                                    val entryFile = entryTarget(program, entryFileName) ?: continue
                                    if (!dirCreated) {
                                        dirCreated = true
                                        program.mkdir()
                                    }
                                    zip.getInputStream(entry).use { input ->
                                        entryFile.outputStream().use { input.copyTo(it, 131072) }
                                    }
                                }
                            }
                            usedZips.add(file)
                            hasMore--
                        }
                        // A week's version is recorded as soon as all of its zips have been
                        // unpacked.
                        if (hasMore == 0) VersionStore.setVersion(context, dir, availableChannels[dir]!!)
                    }
                    usedZips.forEach(File::delete)
                }

                // Success clears is_after_edit_channels, so the next run compares the real stored
                // versions again.
                progress.report(DownloadStage.COMPLETE)
                preferences.edit()
                    .putBoolean("is_after_edit_channels", false)
                    .putLong("last_download_time", System.currentTimeMillis())
                    .apply()
                // The reminder receiver is notified only when at least one reminder is stored.
                if (ReminderStore.getReminders(context, null).isNotEmpty()) {
                    context.sendBroadcast(Intent(context, ReminderChangeReceiver::class.java))
                }

                // Automatic runs broadcast the result when the don't-remind setting is off, and
                // always on API 26 or newer.
                if (
                    operationId == 2 && (
                            !preferences.getBoolean(
                                context.getString(R.string.sync_autodownload_dont_remind_key),
                                context.getBool(R.bool.preference_sync_autodownload_dont_remind_default_value)
                            )
                                    || Build.VERSION.SDK_INT >= 26)
                ) {
                    context.sendBroadcast(
                        Intent(context, ProgramDownloadProgressReceiver::class.java).apply {
                            action = "obvirel.TVGuide.result_complete"
                        }
                    )
                }

                return true
            } catch (ignore: Exception) {
            }

            // Any exception from the download or unpack steps ends up here, including the
            // IOException thrown for a failed pair.
            if (operationId == 1) progress.report(DownloadStage.FAILED)

            // The failure broadcast follows the same rule as the success one.
            if (
                operationId == 2 && (
                        !preferences.getBoolean(
                            context.getString(R.string.sync_autodownload_dont_remind_key),
                            context.getBool(R.bool.preference_sync_autodownload_dont_remind_default_value)
                        )
                                || Build.VERSION.SDK_INT >= 26)
            ) {
                context.sendBroadcast(
                    Intent(context, ProgramDownloadProgressReceiver::class.java).apply {
                        action = "obvirel.TVGuide.result_failed"
                    }
                )
            }

            return false
        }

        /**
         * Fetches one channel's file for the current weeks, using its HD alias name when
         * HdChannelAliases maps one. Weeks are walked in the order weeksForSave gives. The loop
         * stops at the first week that already has the file, or whose server answers with anything
         * other than 200. Each download goes to a <week>_<name>.dat file in the working directory,
         * which is then copied over the week's file and deleted.
         */
        private fun downloadSingleProgram(context: Context, programShortName: String): Boolean {
            val dirForProg = getWorkingDir(context)
            val shortNameForChannel = HdChannelAliases.HDCopies[programShortName] ?: programShortName
            var downloadAttempts = 0
            try {
                for (week in WeekCatalog.weeksForSave().first) {
                    val programFile = File(File(dirForProg, week), "$shortNameForChannel.dat")
                    if (programFile.exists()) break
                    val packedFile = File(dirForProg, "${week}_$shortNameForChannel.dat")
                    val connectPair = UrlBuilder().channelUrl(week, shortNameForChannel)
                    val conn = connectPair.openConnection() as HttpURLConnection
                    // With both timeouts at 15 seconds, a stalled server fails this week instead
                    // of holding the service.
                    conn.readTimeout = 15000
                    conn.connectTimeout = 15000
                    try {
                        conn.connect()

                        if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                            conn.disconnect()
                            downloadAttempts++
                            break
                        }
                        // The packed file is opened for overwriting, then copied over the program
                        // file and deleted.
                        conn.inputStream.use { input ->
                            FileOutputStream(packedFile, false).use { output ->
                                input.copyTo(output, 65536)
                            }
                        }
                    } catch (e: Throwable) {
                        // The connection is closed on any throwable before it is rethrown to the
                        // outer catch.
                        conn.disconnect()
                        throw e
                    }
                    conn.disconnect()

                    // Kotlin's copyTo creates the week directory when needed and overwrites an
                    // existing file.
                    packedFile.copyTo(programFile, true)
                    packedFile.delete()
                }
            } catch (e: Exception) {
                downloadAttempts++
            }
            return downloadAttempts > 1
        }

        /**
         * Resolves an archive entry name against dir and returns null when the canonical result
         * lies outside it. For example, ../x under /data/12 resolves to /data/x, which lacks the
         * /data/12/ prefix. The trailing separator stops a sibling such as /data/123 from passing.
         */
        private fun entryTarget(dir: File, name: String): File? {
            val target = File(dir, name)
            val basePath = dir.canonicalPath + File.separator
            return if (target.canonicalPath.startsWith(basePath)) target else null
        }

        @Throws(IOException::class)
        private fun downloadFile(conn: HttpURLConnection, outFile: File, start: Int, end: Int, progress: ProgressReporter?): Int? {
            try {
                val oldSize = outFile.length().toInt()
                conn.addRequestProperty("Range", "bytes=$oldSize-")
                conn.connect()
                if (conn.responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    conn.disconnect()
                    return null
                }
                val size = conn.contentLength
                var progressValue = oldSize
                val newSize = oldSize + conn.contentLength
                var oldProgress = 0
                conn.inputStream.use { input ->
                    FileOutputStream(outFile, true).use { output ->
                        input.copyWithProgress(output, 65536) { copied ->
                            progressValue += copied
                            val currentProgress = start + (progressValue * (end - start) / newSize)
                            if (currentProgress != oldProgress) {
                                oldProgress = currentProgress
                                progress?.report(DownloadStage.PROGRESS, currentProgress)
                            }
                        }
                    }
                }
                return size
            } finally {
                conn.disconnect()
            }
        }

        /**
         * Reads the bucket list and picks bucket names covering as many of the user's channels as
         * the list allows. In the format, a line b starts a bucket, the next line is its name, and
         * the following non-blank lines are its channel ids. An IOException just ends reading,
         * keeping the buckets parsed so far; null means none were parsed.
         */
        private fun selectBucketChannels(conn: HttpURLConnection, weekChannels: HashSet<String>): HashSet<String>? {
            val userChannels = HashSet(weekChannels)
            val buckets = ArrayList<Bucket>()
            var reader: BufferedReader? = null
            try {
                try {
                    conn.connect()
                    reader = BufferedReader(InputStreamReader(conn.inputStream))
                    lateinit var current: Bucket
                    var line = reader.readLine()
                    while (line != null) {
                        if (line == "b") {
                            current = Bucket(reader.readLine())
                            buckets += current
                        } else if (line.isNotBlank()) {
                            current.ids += line
                        }
                        line = reader.readLine()
                    }
                } finally {
                    reader?.close()
                    conn.disconnect()
                }
            } catch (ignore: IOException) {
            }
            if (buckets.isEmpty()) return null

            val userChannelsBuff = HashSet<String>()
            for (bucket in buckets) {
                userChannelsBuff.addAll(bucket.ids)
            }
            // Channels found in no bucket are dropped first, since no selection could cover them.
            userChannels.retainAll(userChannelsBuff)

            // набираем минимальный список бакетов, покрывающий каналы пользователя
            val selectedBuckets = HashSet<String>()
            var oldSize = userChannels.size
            // This pass is greedy in list order: a bucket is chosen when it removes at least one
            // still-uncovered channel. For example, user {a,b,c} with B1{a,x}, B2{a} and B3{b,c}:
            // B1 covers a, B2 adds nothing, and B3 covers b and c, giving {B1,B3}.
            for (bucket in buckets) {
                val tempBucketChannels = HashSet(userChannels)
                userChannels.removeAll(bucket.ids)
                val newSize = userChannels.size
                if (newSize != oldSize) {
                    oldSize = newSize
                    tempBucketChannels.removeAll(userChannels)
                    selectedBuckets.add(bucket.name)
                }
            }

            // An empty set comes back when none of the user's channels appear in any bucket, and
            // runDownload then fails.
            return selectedBuckets
        }

        /**
         * Parses the version listing. A w line is followed by a week name and its version, bv by
         * the distribution version (1 when absent), and cdmx by a number stored as cdmxusven. The
         * nested readLine calls consume these value lines, so forEachLine resumes at the next tag.
         * Returns null unless at least one week was read; an IOException keeps what was already
         * parsed.
         */
        private fun fetchServerVersions(context: Context, conn: HttpURLConnection): Pair<Int, HashMap<String, Int>>? {
            var versions: HashMap<String, Int>? = null
            var distributionVersion = 1
            try {
                var reader: BufferedReader? = null
                try {
                    conn.connect()
                    val input = BufferedReader(InputStreamReader(conn.inputStream))
                    reader = input
                    input.forEachLine {
                        when (it) {
                            "w" -> {
                                val week = input.readLine()
                                if (week != null) {
                                    val version = input.readLine().toInt()
                                    if (versions == null) versions = HashMap()
                                    versions!![week] = version
                                }
                            }
                            "bv" -> {
                                distributionVersion = input.readLine().toInt()
                            }
                            "cdmx" -> {
                                val version = input.readLine().toInt()
                                context.prefs().edit().putInt("cdmxusven", version).apply()
                            }
                        }
                    }
                } finally {
                    reader?.close()
                    conn.disconnect()
                }
            } catch (ignore: IOException) {
            }
            return versions?.let { Pair(distributionVersion, it) }
        }

        /**
         * Setting value 1 selects the external app files dir, which can be null when that storage
         * is unavailable; any other value, including the default 0, selects internal storage.
         */
        fun getWorkingDir(context: Context): File? {
            return if (context.prefs().getString(
                    context.getString(R.string.preference_working_place_2),
                    "0"
                ) == "1"
            ) {
                context.getExternalFilesDir(null)
            } else {
                context.filesDir
            }
        }

        /**
         * Moves numeric week directories from the previously used location to the one the setting
         * now names, copying each with overwrite before deleting the source. A setting other than
         * 0 or 1, or an unavailable directory, ends the call without work.
         */
        private fun replaceFiles(context: Context) {
            val sharedPref = context.prefs()
            val workingDir = sharedPref.getString(context.getString(R.string.preference_working_place_2), "0")
            val newWorkingDir: File?
            val oldWorkingDir: File?
            if (workingDir == "0") {
                newWorkingDir = context.filesDir
                oldWorkingDir = context.getExternalFilesDir(null)
            } else if (workingDir == "1") {
                newWorkingDir = context.getExternalFilesDir(null)
                oldWorkingDir = context.filesDir
            } else return
            if (newWorkingDir == null || oldWorkingDir == null) return

            val list = mutableListOf<File>()
            oldWorkingDir.listFiles()?.let {
                for (file in it) {
                    if (file.isDirectory && file.name.toIntOrNull() != null) {
                        list.add(file)
                    }
                }
            }
            if (list.isEmpty()) return
            // Each directory gets 115 / count progress points, half after the copy and half after
            // the delete, e.g. 4 dirs give 28 points in steps of 14, ending at 112.
            val part = 115 / list.size
            var currentProgress = 0

            val progress = ProgressReporter.get()
            progress.report(DownloadStage.REPLACING, 0)
            try {
                for (file in list) {
                    file.copyRecursively(File(newWorkingDir, file.name), true)
                    currentProgress += part / 2
                    progress.report(DownloadStage.REPLACING, currentProgress)
                    file.deleteRecursively()
                    currentProgress += part / 2
                    progress.report(DownloadStage.REPLACING, currentProgress)
                }
            } catch (e: Exception) {
                // On failure the setting is switched back to the other location, so the app keeps
                // reading from where the move started.
                context.prefs().edit {
                    putString(
                        context.getString(R.string.preference_working_place_2),
                        if (workingDir != "1") "1" else "0"
                    )
                }
            }
            progress.report(DownloadStage.COMPLETE)
        }

        @Synchronized
        fun handleAction(context: Context, action: String, param1: String? = null): Boolean {
            when (action) {
                "obvirel.TVGuide.action_download_program_manual" -> runDownload(context, 1)
                "obvirel.TVGuide.action_download_program_single" -> return downloadSingleProgram(context, param1!!)
                "obvirel.TVGuide.action_download_program_auto" -> return runDownload(context, 2)
                "obvirel.TVGuide.action_download_program_manual_with_delete" -> {
                    deleteAllDownloads(context, true)
                    runDownload(context, 1)
                }
                "obvirel.TVGuide.action_download_program_auto_manual" -> {
                    val preferences = context.prefs()
                    val currentTime = System.currentTimeMillis()
                    // A stored time later than now is treated as 0, so a clock set back cannot
                    // block the run.
                    val lastTime = preferences.getLong("amltc", 0).let { if (it > currentTime) 0 else it }
                    // Runs at most once per 120000 ms unless channels were just edited, e.g. last
                    // 1_000_000 and now 1_100_000 is skipped. The time is saved only after a
                    // successful run, so a failed run can be retried at once.
                    if (currentTime > lastTime + 120000 || preferences.getBoolean("is_after_edit_channels", false)) {
                        if (runDownload(context, 3)) {
                            preferences.edit().putLong("amltc", System.currentTimeMillis()).apply()
                        }
                    }
                }
                "obvirel.TVGuide.action_delete_all" -> deleteAllDownloads(context, false)
                "obvirel.TVGuide.action_replace_files" -> replaceFiles(context)
            }
            return true
        }
    }

    /**
     * Handles each queued intent on the IntentService worker thread; intents without an action are
     * ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            if (action != null) {
                val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
                @SuppressLint("InvalidWakeLockTag") val wl = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    ProgramDownloader::class.java.name
                )
                // The wake lock times out after 2 minutes even if the work runs longer, which is
                // why the finally block releases it only while still held.
                wl.acquire(2 * 60 * 1000L)
                running = true
                try {
                    // The extra carries the channel short name for the single-program action;
                    // handleAction's result is not used here.
                    handleAction(this, action, intent.getStringExtra("obvirel.TVGuide.download_program_extra"))
                } finally {
                    running = false
                    if (wl.isHeld) wl.release()
                }
            }
        }
    }
}
