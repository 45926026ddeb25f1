package btime.appcore.utils;

/**
 * The app's log: each line goes to android.util.Log under the given tag.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
