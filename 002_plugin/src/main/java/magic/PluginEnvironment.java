package magic;

import android.content.Context;

import com.qihoo.msdocker.MSDocker;

import java.io.File;

public class PluginEnvironment {
    /** Makes the container's folders: its own under files/docker and the sdcard redirection root. */
    public static void setup(Context context) {
        new File(context.getFilesDir(), "docker").mkdirs();
        if (MSDocker.sSdcardRedirectionDir != null) {
            new File(MSDocker.sSdcardRedirectionDir).mkdirs();
        }
    }
}
