package magic;

import com.tencent.tinker.entry.ApplicationLike;

import java.io.File;

/**
 * Where Tinker keeps patches (files/tinker) and their native libraries.
 */
public class TinkerPathHelper {
    private static File sPatchDir;

    public static void init(ApplicationLike like) {
        sPatchDir = new File(like.getApplication().getFilesDir(), "tinker");
    }

    public static File getPatchDir(ApplicationLike like) {
        return sPatchDir;
    }

    public static String getSoDir() {
        return new File(sPatchDir, "lib").getAbsolutePath();
    }
}
