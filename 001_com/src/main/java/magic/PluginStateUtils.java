package magic;

import android.content.Context;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class PluginStateUtils {
    /** Whether the plugin has been started at least once, as recorded by PluginStartUtils. */
    public static boolean isActive(Context context) {
        return Pref.getDefaultSharedPreferences().getBoolean(PluginStartUtils.KEY_ACTIVE, false);
    }
}
