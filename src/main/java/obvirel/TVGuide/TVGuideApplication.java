package obvirel.TVGuide;

import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import unnamed.CustomizedExceptionHandler;

public final class TVGuideApplication extends MultiDexApplication implements Configuration.Provider {

    public static void initAll() {
        init();
    }

    @Override
    public void onCreate() {
        // Installed before super.onCreate, so uncaught exceptions from the rest of startup already
        // reach CustomizedExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
        super.onCreate();
    }

    private static void init() {
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .b(android.util.Log.INFO)
                .build();
    }

}
