package magic;

import android.content.Context;

import com.qihoo.msdocker.PluginManager;

import java.io.File;

public class PluginDataInitializer {
    /** Makes sure the app's files, databases and cache folders exist in the container. */
    public static void init(Context context, String pkg, int userId) {
        File data = PluginManager.getAppDataDir(context, pkg, userId);
        new File(data, "files").mkdirs();
        new File(data, "databases").mkdirs();
        new File(data, "cache").mkdirs();
    }
}
