package magic;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class LaunchStats {
    /** Counts the host's launch requests and keeps where the last one came from. */
    public static void record(Bundle data) {
        SharedPreferences prefs = Pref.getSharedPreferences("launch_stats");
        prefs.edit().putInt("count", prefs.getInt("count", 0) + 1)
                .putString("from", data.getString("from", ""))
                .putLong("time", System.currentTimeMillis()).apply();
    }
}
