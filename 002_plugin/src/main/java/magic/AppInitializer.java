package magic;

import android.app.Application;

import java.io.File;

public class AppInitializer {
    /** Makes the patch folder that Tinker loads from. */
    public static void init(Application application, File patchDir) {
        patchDir.mkdirs();
    }
}
