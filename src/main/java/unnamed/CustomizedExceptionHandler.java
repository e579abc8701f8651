package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide handler for uncaught exceptions: writes the stack trace to a file in the folder
 * named by localPath (under the external storage directory), then hands the exception on to the
 * handler that was installed before, so the process still ends as it would without this one.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;
    private final String localPath;

    public CustomizedExceptionHandler(String localPath) {
        this.localPath = localPath;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackTrace);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        writeToFile(stackTrace.toString());
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void writeToFile(String stackTrace) {
        // A failed write (no storage, no permission) must not hide the original exception.
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), localPath);
            if (!dir.exists() && !dir.mkdirs()) return;
            String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".stacktrace";
            FileWriter writer = new FileWriter(new File(dir, name));
            try {
                writer.write(stackTrace);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e("CustomizedExceptionHandler", "Cannot write the stack trace", e);
        }
    }
}
