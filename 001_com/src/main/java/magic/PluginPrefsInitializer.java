package magic;

import android.content.Context;

import com.qihoo.msdocker.PluginManager;

import java.io.File;

public class PluginPrefsInitializer {
    /** Makes sure the app's shared_prefs folder exists in the container before it starts. */
    public static void init(Context context, String pkg, int userId) {
        new File(PluginManager.getAppDataDir(context, pkg, userId), "shared_prefs").mkdirs();
    }
}
