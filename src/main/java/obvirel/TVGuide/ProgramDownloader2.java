/*
 * Downloads weekly TV programme packages and single channel files from a fixed server and stores
 * them in per-week directories under the app's internal or external files directory. It also
 * records the package version of each week in a database and reports progress and results through
 * local broadcasts. Each intent reaches onHandleIntent on the service's worker thread, which holds
 * a wake lock and passes the action to handleAction. handleAction dispatches to runDownload, the
 * single-file download or one of the cleanup and relocation routines. runDownload compares the
 * server's versions file with local versions, then for each week downloads a zip resumably,
 * unpacks it into a temporary directory and moves or renames it into the week directory before
 * saving the new version.
 */
package obvirel.TVGuide;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * IntentService whose members are all static apart from the constructor and onHandleIntent, so
 * handleAction can also be run directly with any Context; the synchronized handleAction makes
 * concurrent callers take turns.
 */
public class ProgramDownloader2 extends IntentService
{
	
	/**
	 * True only while onHandleIntent is running an intent, and read through isDownloading.
	 */
	private static boolean downloading = false;
	
	/**
	 * Resumes a download by asking for the bytes after those already in destination, and appends
	 * the body only on a 206 reply. It returns the HTTP status so callers decide success. Progress
	 * is scaled into the range from..to: with from 0, to 50 and a 2000-byte file, 1000 bytes
	 * written gives 50*1000/2000+0 = 25.
	 */
	private static int downloadFile(Context context, String urlAddress, File destination, int from, int to) throws IOException
	{
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		final int bufferSize = 4096;	
		
		try
		{
			// length() is 0 for a missing file, so a fresh download sends "bytes=0-".
			int startPosition = (int)destination.length();
			URL url = new URL(urlAddress);
			connection = (HttpURLConnection)url.openConnection();
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(60000);
			connection.setUseCaches(false);
			connection.addRequestProperty("Range", "bytes=" + startPosition + "-");
			connection.connect();
			
			int response = connection.getResponseCode();
			switch (response)
			{
			// On 416 the partial file is deleted but the status is still returned below, so only a
			// later call starts over from byte 0.
			case 416:
				// файл на сервере меньше, чем на клиенте
				//noinspection ResultOfMethodCallIgnored
				destination.delete();
				break;
			}
			// докачка идёт только при ответе 206
			if (response != HttpURLConnection.HTTP_PARTIAL)
			{
				connection.disconnect();
				return response;
			}
			
			byte[] buffer = new byte[bufferSize];
			int read;
			// Content length covers only the remaining bytes, so the bytes already on disk are
			// added to get the whole file size used for percentages.
			int totalSize = startPosition + connection.getContentLength();
			input = connection.getInputStream();
			// Append mode keeps the bytes from earlier attempts in front of the new ones.
			output = new FileOutputStream(destination, true);
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
			int prevPercent = 0;
			
			while ((read = input.read(buffer)) != -1)
			{
				startPosition += read;
				output.write(buffer, 0, read);
				int percent = ((to - from) * startPosition / totalSize) + from;
				// A broadcast goes out only when the integer percent changes, so at most one
				// message is sent per percent step; since prevPercent starts at 0, a 0 value is
				// never sent.
				if (percent != prevPercent)
				{
					prevPercent = percent;
					String divider = "%";
					String progress = String.format(context.getString(R.string.download_progress_percent), percent, divider);
					Intent intent = new Intent("sample.TVGuide.result_progress");
					intent.putExtra("progress", progress);
					manager.sendBroadcast(intent);
				}
			}
			
			return response;
		}
		finally
		{
			// Runs on every path, including exceptions during reading, so streams and the
			// connection are always released.
			if (output != null)
				output.close();
			if (input != null)
				input.close();
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * Preference 0 selects internal storage. Preference 1 selects external storage when
	 * StorageUtils reports it available and internal storage otherwise. Any other value leaves the
	 * result null.
	 */
	public static File getWorkingDir(Context context)
	{
		File res = null;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int defaultValue = context.getResources().getInteger(R.integer.preference_workplace_default_value);
		int workPlace = sharedPreferences.getInt(context.getString(R.string.preference_working_place), defaultValue);
		switch (workPlace)
		{
		case 0:
			res = context.getFilesDir();
			break;
		case 1:
			res = StorageUtils.isExternalStorageAvailable() ? context.getExternalFilesDir(null) : context.getFilesDir();
			break;
		}
		return res;
	}
	
	/**
	 * Returns week name to a pair of version numbers for the weeks in streams[0] and streams[1]
	 * only; records for other weeks are read past. On an IOException the map holds whatever was
	 * parsed before the failure, possibly nothing. Example: lines "week", "A", "7", "3" give A ->
	 * [7, 3] when A is one of the two streams.
	 */
	private static HashMap<String, int[]> fetchVersions(String[] streams)
	{
		// формат: строка "week", имя недели, затем две версии, каждая в своей строке
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		HashMap<String, int[]> res = new HashMap<>();
		try
		{
			URL url = new URL("http://tvguide.example/tvguide/programme/versions.dat");
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(60000);
			connection.setUseCaches(false);
			connection.connect();
			
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			String streamName;
			while ((line = reader.readLine()) != null)
			{
				// Lines other than "week" are skipped, so anything between records is ignored.
				if ("week".equals(line))
				{
					streamName = reader.readLine();
					// A null name means the stream ended right after a "week" line.
					if (streamName != null && (streamName.equals(streams[0]) || streamName.equals(streams[1])))
					{
						res.put(streamName, new int[]{Integer.parseInt(reader.readLine()), Integer.parseInt(reader.readLine())});
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
				if (connection != null)
					connection.disconnect();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Removes the week directory from both storage roots, whichever one is the working place.
	 */
	private static void clearNamedDirectories(Context context, String name)
	{
		File dir = context.getFilesDir();
		deleteNamedDirectories(dir, name);
		dir = context.getExternalFilesDir(null);
		deleteNamedDirectories(dir, name);
	}
	
	/**
	 * Removes directories whose names parse as integers or contain "_tmp_download", and plain
	 * files containing ".tmp_download". Only the direct children of a directory are deleted before
	 * the directory itself; it does not recurse. Week directories are therefore removed here only
	 * when their names parse as integers.
	 */
	private static void cleanTempFiles(File dir)
	{
		// удаляем папки с числовыми именами, временные папки и временные файлы
		if (dir == null)
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			String fileName = file.getName();
			if (file.isDirectory())
			{
				boolean del = false;
				try
				{
					//noinspection ResultOfMethodCallIgnored
					Integer.parseInt(fileName);
					del = true;
				}
				catch (NumberFormatException ignored)
				{ }
				if (!del)
				{
					if (fileName.contains("_tmp_download"))
						del = true;
				}
				if (del)
				{
					File[] sub = file.listFiles();
					if (sub != null)
					{
						for (File aSub : sub)
						{
							//noinspection ResultOfMethodCallIgnored
							aSub.delete();
						}
					}
					//noinspection ResultOfMethodCallIgnored
					file.delete();
				}
			}
			else
			if (fileName.contains(".tmp_download"))
			{
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			}
		}
	}
	
	/**
	 * Copies source into dest, overwriting dest, and then deletes source. An IOException during
	 * the copy returns before the delete, so the source file is kept for another try.
	 */
	private static void moveFile(File source, File dest)
	{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream(source);
			fos = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = fis.read(buffer))!= -1)
				fos.write(buffer, 0, read);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		//noinspection ResultOfMethodCallIgnored
		source.delete();
	}
	
	/**
	 * Extracts the archive into dest. When mine is null or empty, every entry is extracted.
	 * Otherwise an entry is extracted only if its name before ".dat" is in mine, for example
	 * "17.dat" is matched against "17". Entries whose path would resolve outside dest are skipped.
	 * dest is created with mkdir, so its parent must already exist.
	 */
	private static void unzipFiltered(File zipFile, File dest, ArrayList<String> mine) throws IOException
	{
		boolean onlyMine = mine != null && !mine.isEmpty();
		//noinspection ResultOfMethodCallIgnored
		dest.mkdir();
		ZipFile z = null;
		try
		{
			z = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = z.entries();
			String entryName;
			InputStream entryContent;
			FileOutputStream fos;
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				entryName = entry.getName();
				if (onlyMine && !mine.contains(entryName.substring(0, entryName.indexOf(".dat"))))
					continue;
				File outFile = new File(dest, entryName);
				// Blocks entry names such as "../x.dat" from writing outside the extraction
				// directory.
				if (!isInsideDirectory(dest, outFile))
					continue;
				entryContent = z.getInputStream(entry);
				fos = null;
				try
				{
					fos = new FileOutputStream(outFile);
					byte[] buffer = new byte[4096];
					int read;
					while ((read = entryContent.read(buffer))!= -1)
						fos.write(buffer, 0, read);
				}
				finally
				{
					if (fos != null)
						fos.close();
					entryContent.close();
				}
			}
		}
		finally
		{
			if (z != null)
				z.close();
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. Adding the separator stops "/a/bc" from
	 * matching directory "/a/b", and it makes dest itself count as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath + File.separator);
	}
	
	/**
	 * Deletes each directory directly under dir that has exactly this name, removing its direct
	 * children first.
	 */
	private static void deleteNamedDirectories(File dir, String name)
	{
		if (dir == null)
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isDirectory() && file.getName().equals(name))
			{
				File[] sub = file.listFiles();
				if (sub != null)
				{
					for (File aSub : sub)
					{
						//noinspection ResultOfMethodCallIgnored
						aSub.delete();
					}
				}
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			}
		}
	}
	
	/**
	 * Deletes every directory under dir whose name is neither actual[0] nor actual[1]. Only those
	 * two entries of actual are consulted, and plain files under dir are left alone.
	 */
	private static void deleteOtherDirectories(File dir, String[] actual)
	{
		if (dir == null) return;
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files)
		{
			if (file.isDirectory())
			{
				String fileName = file.getName();
				if (!fileName.equals(actual[0]) && !fileName.equals(actual[1]))
				{
					File[] sub = file.listFiles();
					if (sub != null)
					{
						for (File aSub : sub)
						{
							//noinspection ResultOfMethodCallIgnored
							aSub.delete();
						}
					}
					//noinspection ResultOfMethodCallIgnored
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Inside the directories named actual[0] and actual[1], deletes each file whose name without
	 * ".dat" is not in mine, so "5.dat" is kept only when "5" is listed.
	 */
	private static void deleteNotInList(File dir, String[] actual, ArrayList<String> mine)
	{
		if (dir == null) return;
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files)
		{
			if (file.isDirectory())
			{
				String fileName = file.getName();
				if (fileName.equals(actual[0]) || fileName.equals(actual[1]))
				{
					File[] sub = file.listFiles();
					if (sub != null)
					{
						for (File aSub : sub)
						{
							String subName = aSub.getName().replace(".dat", "");
							if (!mine.contains(subName))
								//noinspection ResultOfMethodCallIgnored
								aSub.delete();
						}
					}
				}
			}
		}
	}
	
	public static boolean isDownloading()
	{
		return downloading;
	}
	
	/**
	 * Mode 1, used by the manual actions, sends failure and nothing-new broadcasts and forces a
	 * re-download after channel edits. Mode 2, used by the auto action, can post a notification.
	 * Returns false when versions could not be fetched or a package failed, and true otherwise.
	 */
	private static boolean runDownload(Context context, int mode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Either flag means the channel set changed since the last successful download; in mode 1
		// this makes every week the server lists be downloaded again whatever its version.
		boolean afterChannelsChanged = prefs.getBoolean("is_after_return_all_channels", false) ||
				prefs.getBoolean("is_after_edit_channels", false);
		// получаем актуальные версии, локальные версии и составляем список
		String[] streams = WeekUtils.getActualWeeks();
		HashMap<String, int[]> remoteVersions = fetchVersions(streams);
		HashMap<String, Integer> localVersions = ProgramVersionsDatabase.getVersions(context, streams);
		ArrayList<String> forDownload = null;
		// forDownload stays null only when none of the actual weeks appears in the server data,
		// which includes a failed fetch. An empty list means the weeks were found but none is
		// newer.
		for (String stream: streams)
		{
			if (remoteVersions.containsKey(stream))
			{
				int[] remote = remoteVersions.get(stream);
				if (forDownload == null)
					forDownload = new ArrayList<>();
				// Example: remote 7 against local 5 is queued, while 5 against 5 is skipped unless
				// the forced mode-1 case applies.
				if ((afterChannelsChanged && mode == 1) || remote[0] > localVersions.get(stream))
					forDownload.add(stream);
			}
		}
		// если есть новые пакеты для загрузки, запускаем загрузку
		boolean result = false;
		int size;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		Intent intent;
		if (forDownload == null)
		{
			// ошибка загрузки
			if (mode == 1)
			{
				intent = new Intent("sample.TVGuide.result_failed");
				manager.sendBroadcast(intent);
			}
		}
		else
		if ((size = forDownload.size()) != 0)
		{
			// старт загрузки
			intent = new Intent("sample.TVGuide.result_start");
			manager.sendBroadcast(intent);
			// фильтр для скачивания только своих каналов
			ArrayList<String> filter = null;
			boolean onlyMine = prefs.getBoolean(context.getString(R.string.download_only_mine_key),
				context.getResources().getBoolean(R.bool.preference_download_only_mine_default_value));
			if (onlyMine)
			{
				ChannelsDatabase db = new ChannelsDatabase(context);
				filter = db.getMineChannels();
				db.closeDatabase();
			}
			int iterator = 0;
			// Integer step splits 100 among the weeks. Two weeks give 0-50 and 50-100, three give
			// 0-33, 33-66 and 66-99, so the last range reaches exactly 100 only for one or two
			// weeks.
			int step = 100 / size;
			for (String stream: forDownload)
			{
				result = downloadPackage(context, stream, remoteVersions.get(stream),
						localVersions.get(stream), filter, iterator * step, (iterator + 1) * step, afterChannelsChanged);
				// Stops at the first failure; weeks already downloaded keep their new files and
				// saved versions.
				if (!result)
					break;
				iterator++;
			}
			if (result)
			{
				// завершение загрузки успешное
				intent = new Intent("sample.TVGuide.result_complete");
				manager.sendBroadcast(intent);
				// показываем уведомление при автоматической загрузке, если флаг MainActivity не установлен
				// и напоминания не отключены (на Android 8 и выше — всегда)
				if (mode == 2 &&
						!MainActivity.isInForeground &&
						(!prefs.getBoolean(context.getString(R.string.sync_autodownload_dont_remind_key),
								context.getResources().getBoolean(R.bool.preference_sync_autodownload_dont_remind_default_value)) ||
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
				{
					// Unlike the progress messages, this goes through context.sendBroadcast with
					// an explicit receiver class.
					intent = new Intent(context, ProgramDownloadProgressReceiver.class);
					intent.setAction("sample.TVGuide.result_complete");
					context.sendBroadcast(intent);
				}
				// сбрасываем признаки повторного скачивания
				prefs.edit()
						.putBoolean("is_after_return_all_channels", false)
						.putBoolean("is_after_edit_channels", false)
						.putBoolean("download_task_present", false)
						.putInt("download_task_attempt", 0)
						.putLong("last_download_time", System.currentTimeMillis())
						.apply();
				// если поставлены напоминания, то обновляем их
				ArrayList<ProgramItem> reminders = ReminderUtils.getReminders(context, null);
				if (reminders != null && !reminders.isEmpty())
				{
					intent = new Intent(context, ReminderChangeReceiver.class);
					intent.setAction("sample.TVGuide.reminder_changed");
					context.sendBroadcast(intent);
				}
			}
			else
			{
				// завершение загрузки неуспешное
				intent = new Intent("sample.TVGuide.result_failed");
				manager.sendBroadcast(intent);
				// показываем уведомление при автоматической загрузке, если флаг MainActivity не установлен
				// и напоминания не отключены (на Android 8 и выше — всегда)
				if (mode == 2 &&
						!MainActivity.isInForeground &&
						(!prefs.getBoolean(context.getString(R.string.sync_autodownload_dont_remind_key),
								context.getResources().getBoolean(R.bool.preference_sync_autodownload_dont_remind_default_value)) ||
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
				{
					intent = new Intent(context, ProgramDownloadProgressReceiver.class);
					intent.setAction("sample.TVGuide.result_failed");
					context.sendBroadcast(intent);
				}
			}
		}
		else
		{
			// скачивать нечего, всё последнее
			if (mode == 1)
			{
				intent = new Intent("sample.TVGuide.result_all_new");
				manager.sendBroadcast(intent);
			}
			// Nothing to download still counts as success and clears the pending-task state, but
			// last_download_time is not updated.
			prefs.edit().putBoolean("download_task_present", false)
					.putInt("download_task_attempt", 0)
					.apply();
			result = true;
		}
		return result;
	}
	
	/**
	 * The first two checks stand apart from the else-if chain, so a manual action also runs
	 * through the chain without matching any branch. Only the auto action can return false,
	 * passing on runDownload's result.
	 */
	public static synchronized boolean handleAction(Context context, String action, String extra)
	{
		boolean result = true;
		if ("sample.TVGuide.action_download_program_manual".equals(action))
			runDownload(context, 1);
		
		if ("sample.TVGuide.action_download_program_manual_with_delete".equals(action))
		{
			deleteAllData(context);
			runDownload(context, 1);
		}
		
		if ("sample.TVGuide.action_download_program_auto".equals(action))
		{
			// чистим всё старое перед скачиванием
			deleteOldData(context);
			// Old weeks are removed before the versions are compared, so only the current weeks
			// remain on disk during the download.
			result = runDownload(context, 2);
		}
		else
		if ("sample.TVGuide.action_download_program_auto_manual".equals(action))
		{
			runDownload(context, 3);
		}
		else
		if ("sample.TVGuide.action_download_program_single".equals(action))
			downloadSingleProgram(context, extra);
		else
		if ("sample.TVGuide.action_delete_old".equals(action))
			deleteOldData(context);
		else
		if ("sample.TVGuide.action_delete_all".equals(action))
			deleteAllData(context);
		else
		if ("sample.TVGuide.action_delete_not_mine".equals(action))
			deleteNotMineData(context);
		else
		if ("sample.TVGuide.action_replace_files".equals(action))
			replaceFiles(context);
		return result;
	}

	/**
	 * Downloads one file named after version for one week into a temporary file
	 * "<week>_<version>.dat" in the working directory, then moves it into the week directory. On
	 * failure the temporary file is kept, so the next call resumes it through the Range header.
	 */
	private static boolean downloadDatFile(Context context, String stream, String version, int from, int to)
	{
		File workDir = getWorkingDir(context);
		boolean result = false;
		File streamDir = new File(workDir, stream);
		String fileName = version + ".dat"; 
		try
		{
			File tempFile = new File(workDir, stream + "_" + fileName); 
			// формируем путь к серверу
			String serverPath = "http://tvguide.example/tvguide/programme/" + stream + "/" + fileName;
			int response = downloadFile(context, serverPath, tempFile, from, to);
			if (response == HttpURLConnection.HTTP_PARTIAL)
			{
				// только ответ 206 считаем удачным и переносим файл в папку недели
				File destinationFile = new File(streamDir, fileName);
				moveFile(tempFile, destinationFile);
				result = true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Requests "<remote>_<local>.zip" as an update when local data exists and need not be dropped,
	 * and "<remote>_0.zip" for a full package otherwise. With remote 7 and local 5 this gives
	 * "7_5.zip"; after channel edits or with local 0 it gives "7_0.zip". An update merges files
	 * into the week directory, while a full package replaces the directory.
	 */
	private static boolean downloadPackage(Context context, String stream, int[] version, int localVersion,
	                                       ArrayList<String> filter, int from, int to, boolean shouldDeleteLocal)
	{
		File workDir = getWorkingDir(context);
		boolean result = false;
		File streamDir = new File(workDir, stream);
		boolean shouldUpdate = !shouldDeleteLocal && localVersion > 0;
		String fileName = version[0] + "_" + (shouldUpdate ? localVersion : 0);
		File tempFile = null;
		try
		{
			// формируем путь к серверу
			String serverPath = "http://tvguide.example/tvguide/v2/" + stream + "/" + fileName + ".zip";
			// The ".tmp_download" suffix lets a later run resume this file and lets cleanTempFiles
			// find it.
			tempFile = new File(workDir, stream + "_" + fileName + ".tmp_download");
			downloadFile(context, serverPath, tempFile, from, to);
			
			Intent intent = new Intent("sample.TVGuide.result_progress");
			// After the bytes arrive, the text switches to a waiting message for the unpacking;
			// the final-wait text is used only when this package's range ends at 100.
			if (to == 100)
				intent.putExtra("progress", context.getString(R.string.wait_please_string));
			else
				intent.putExtra("progress", context.getString(R.string.download_progress_wait_continue));
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			File tmpDir = new File(workDir, stream + "_tmp_download");
			unzipFiltered(tempFile, tmpDir, filter);
			// удаляем zip
			//noinspection ResultOfMethodCallIgnored
			tempFile.delete();
			// если обновление, копируем и удаляем распакованный
			if (shouldUpdate)
			{
				// Unpacked files overwrite same-named files in the week directory; success is then
				// whether the emptied temporary directory could be removed.
				copyDirectory(tmpDir, streamDir);
				//noinspection ResultOfMethodCallIgnored
				result = tmpDir.delete();
			}
			else
			{
				// удаляем старую папку недели
				clearNamedDirectories(context, stream);
				// переименовываем временную папку в рабочую
				result = tmpDir.renameTo(streamDir);
				if (!result)
				{
					// If the rename fails, the files are moved one by one instead.
					copyDirectory(tmpDir, streamDir);
					//noinspection ResultOfMethodCallIgnored
					result = tmpDir.delete();
				}
			}
		}
		catch (ZipException e)
		{
			// повреждённый архив удаляем
			e.printStackTrace();
			//noinspection ResultOfMethodCallIgnored
			tempFile.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		// сохраняем номер версии
		if (result)
		{
			ProgramVersionsDatabase db = new ProgramVersionsDatabase(context);
			db.setVersion(stream, version[0]);
			db.closeDatabase();
		}
		return result;
	}
	
	/**
	 * Removes directories and temporary files from both storage roots, drops all saved versions
	 * and clears the pending download task.
	 */
	private static void deleteAllData(Context context)
	{
		// папки с файлами
		cleanTempFiles(context.getFilesDir());
		cleanTempFiles(context.getExternalFilesDir(null));
		// номера версий
		ProgramVersionsDatabase db = new ProgramVersionsDatabase(context);
		db.clearVersions();
		db.closeDatabase();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("download_task_present", false)
				.putInt("download_task_attempt", 0).apply();
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sample.TVGuide.result_delete_all_complete"));
	}

	/**
	 * extra is a channel id, replaced first if ChannelIds lists a replacement, and "<id>.dat" is
	 * fetched for each actual week with its own progress range. Completion is reported when at
	 * most one week failed; with two weeks, one failure still gives result_complete.
	 */
	private static void downloadSingleProgram(Context context, String extra)
	{
		if (extra == null)
			return;
		
		if (ChannelIds.replacements.containsKey(extra))
			extra = ChannelIds.replacements.get(extra);
		String[] streams = WeekUtils.getActualWeeks();
		int count = streams.length;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.sendBroadcast(new Intent("sample.TVGuide.result_start"));
		int iterator = 0;
		int step = 100 / count;
		int fail = 0;
		for (String stream: streams)
		{
			if (!downloadDatFile(context, stream, extra, iterator * step, (iterator + 1) * step))
				fail++;
			iterator++;
		}
		if (fail < 2)
			manager.sendBroadcast(new Intent("sample.TVGuide.result_complete"));
		else
			manager.sendBroadcast(new Intent("sample.TVGuide.result_single_failed"));
	}

	/**
	 * Moves the files directly inside sourceLocation into targetLocation without recursing.
	 * moveFile deletes each source, which leaves the source directory empty for the caller to
	 * remove.
	 */
	private static void copyDirectory(File sourceLocation, File targetLocation)
	{
		File[] files = sourceLocation.listFiles();
		if (files == null)
			return;
		if (!targetLocation.exists())
			//noinspection ResultOfMethodCallIgnored
			targetLocation.mkdir();
		for (File f : files)
		{
			moveFile(f, new File(targetLocation, f.getName()));
		}
	}
	
	/**
	 * Example: Monday 07:59 GMT+3 returns at once, while Monday 08:00 goes on to delete. The
	 * first-day-of-week setting does not change the DAY_OF_WEEK value tested.
	 */
	private static void deleteOldData(Context context)
	{
		// в понедельник до 8 утра (GMT+3) старые файлы не удаляем
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT+3"), Locale.UK);
		gc.setFirstDayOfWeek(Calendar.MONDAY);
		gc.setTimeInMillis(System.currentTimeMillis());
		int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);
		int hourOfDay = gc.get(Calendar.HOUR_OF_DAY);
		if (dayOfWeek == Calendar.MONDAY && hourOfDay < 8)
			return;
		// определяем актуальные недели
		String[] streams = WeekUtils.getActualWeeks();
		// удаляем всё старое
		deleteOtherDirectories(context.getFilesDir(), streams);
		deleteOtherDirectories(context.getExternalFilesDir(null), streams);
		ProgramVersionsDatabase db = new ProgramVersionsDatabase(context);
		// Version rows are kept only for the same two weeks whose directories remain.
		db.keepOnlyWeeks(streams[0], streams[1]);
		db.closeDatabase();
	}
	
	/**
	 * With no chosen channels nothing is deleted and a failure is reported, because
	 * deleteNotInList with an empty list would remove every file of the current weeks.
	 */
	private static void deleteNotMineData(Context context)
	{
		String[] streams = WeekUtils.getActualWeeks();
		ChannelsDatabase db = new ChannelsDatabase(context);
		ArrayList<String> mineChannels = db.getMineChannels();
		db.closeDatabase();
		if (!mineChannels.isEmpty())
		{
			deleteNotInList(context.getFilesDir(), streams, mineChannels);
			deleteNotInList(context.getExternalFilesDir(null), streams, mineChannels);
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sample.TVGuide.result_delete_not_mine_complete"));
		}
		else
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sample.TVGuide.result_delete_not_mine_failed"));
	}
	
	/**
	 * Moves the files of every subdirectory from the storage root that is not the working place
	 * into the one that is, deleting the sources and then each emptied source directory. Plain
	 * files at the top level are not moved. A null root, such as unavailable external storage, or
	 * a preference other than 0 or 1 makes it do nothing.
	 */
	private static void replaceFiles(Context context)
	{
		File from;
		File to;
		switch (PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.preference_working_place), 0))
		{
		case 0:
			// переносим из External в Data
			from = context.getExternalFilesDir(null);
			to = context.getFilesDir();
			break;
		case 1:
			// переносим из Data в External
			from = context.getFilesDir();
			to = context.getExternalFilesDir(null);
			break;
		default:
			return;
		}
		if (from == null || to == null)
			return;
		File[] files = from.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isDirectory())
			{
				File newDir = new File(to, file.getName());
				if (!newDir.exists())
					//noinspection ResultOfMethodCallIgnored
					newDir.mkdir();
				File[] subFiles = file.listFiles();
				if (subFiles == null)
					continue;
				FileInputStream fis = null;
				FileOutputStream fos = null;
				for (File subFile : subFiles)
				{
					try
					{
						fis = new FileInputStream(subFile);
						File newFile = new File(newDir, subFile.getName());
						fos = new FileOutputStream(newFile);
						byte[] buffer = new byte[4096];
						int read;
						while ((read = fis.read(buffer))!= -1)
							fos.write(buffer, 0, read);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// finally still closes the streams, but the continue skips deleting the
						// source file, so a file that failed to copy stays where it was.
						continue;
					}
					finally
					{
						try
						{
							if (fis != null)
								fis.close();
							if (fos != null)
								fos.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					//noinspection ResultOfMethodCallIgnored
					subFile.delete();
				}
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			}
		}
	}

	public ProgramDownloader2()
	{
		// The name labels the worker thread that handles the intents.
		super("ProgramDownloader2");
	}
	
	/**
	 * A partial wake lock keeps the CPU running during the download and cleanup while the screen
	 * is off. finally clears the flag and releases the lock even if handleAction throws.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			downloading = true;
			PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			
			final String action = intent.getAction();
			final String extra = intent.getStringExtra("sample.TVGuide.download_program_extra");
			try
			{
				handleAction(this, action, extra);
			}
			finally
			{
				downloading = false;
				wakeLock.release();
			}
		}
	}
}
