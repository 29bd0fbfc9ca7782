package magic;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class PluginStartTracker {
    /** Counts the starts of each app in the container and keeps the time of the last one. */
    public static void trackStart(Context context, int userId) {
        String key = context.getPackageName() + userId;
        SharedPreferences prefs = Pref.getSharedPreferences("plugin_start");
        prefs.edit().putInt(key + "_count", prefs.getInt(key + "_count", 0) + 1)
                .putLong(key + "_time", System.currentTimeMillis()).apply();
    }
}
