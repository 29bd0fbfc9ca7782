/*
 * Saves the host's launch answer, sends single flags through EventRouter and starts an app in the
 * container. The plugin is marked active before the start, so PluginStateUtils can see it.
 */
package magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;

public class PluginStartUtils {
    /**
     * Shared with PluginStateUtils, which reads this key from the same default preferences.
     */
    static final String KEY_ACTIVE = "plugin_active";

    /** Keeps the host's answer extras for the launch in the default preferences. */
    public static void handleLaunchResult(Context context, Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }
        android.content.SharedPreferences.Editor editor = Pref.getDefaultSharedPreferences().edit();
        Bundle extras = data.getExtras();
        // Each extra is stored under "launch_" plus its key, so "vip" becomes "launch_vip". Values
        // that are not boolean, int or string are dropped.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean("launch_" + key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt("launch_" + key, (Integer) value);
            } else if (value instanceof String) {
                editor.putString("launch_" + key, (String) value);
            }
        }
        editor.apply();
    }

    /** Writes one flag to the helper provider's key-value store. */
    public static void putBoolean(Context context, String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        EventRouter.sendEvent(context, bundle);
    }

    /** Starts the app's process and Application in the container; the callback hears it. */
    public static void startPlugin(Context context, String pkg, int userId, IActivityCallback callback) {
        // The flag is set before the container start is requested, so it stays true even if that
        // start then fails.
        Pref.getDefaultSharedPreferences().edit().putBoolean(KEY_ACTIVE, true).apply();
        // A null launch intent, for an app the container lacks, is passed on unchanged.
        MSDocker.pluginManager().iniProcessAndApplication(pkg, PackageUtils.getLaunchIntent(context, pkg, userId), callback, userId);
    }
}
