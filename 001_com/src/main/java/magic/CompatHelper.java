package magic;

import android.content.Context;

import com.qihoo.msdocker.MSDocker;

import java.io.File;

public class CompatHelper {
    /**
     * Old installs of this package kept a cache that the app no longer reads: it is cleared once
     * per user, before the app starts.
     */
    public static void applyFix(Context context, String pkg, int userId) {
        File marker = new File(context.getFilesDir(), "compat_fix_" + pkg + "_" + userId);
        if (marker.exists()) {
            return;
        }
        delete(new File(com.qihoo.msdocker.PluginManager.getAppDataDir(context, pkg, userId), "cache"));
        try {
            marker.createNewFile();
        } catch (Exception ignored) {
        }
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
