package magic;

import android.content.Context;

import java.io.File;

/**
 * Takes a patch file the host sent (tmpFileName, size bytes) into the patch folder under its name and
 * remembers its version; null when the file is not whole.
 */
public class PluginPatchManager {
    public String mergePatch(Context context, String tmpFileName, String name, long size, int versionCode) {
        File tmp = tmpFileName == null ? null : new File(tmpFileName);
        if (tmp == null || name == null || !tmp.isFile() || tmp.length() != size) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "patch");
        dir.mkdirs();
        File patch = new File(dir, new File(name).getName());
        if (!tmp.renameTo(patch)) {
            return null;
        }
        ConfigManager.getInstance(context).savePatchInfo(name, versionCode);
        return patch.getAbsolutePath();
    }
}
