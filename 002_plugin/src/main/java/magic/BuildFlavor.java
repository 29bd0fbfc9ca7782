package magic;

import android.app.Application;

import com.qihoo.magic.plugin.DockerApplication;
import com.qihoo360.voicechange.DebugConfig;

import org.json.JSONObject;

/**
 * Which part of the app this process runs: main mode in the app's own process, plugin mode in the
 * process the container names after the plugin package (magic-meta.json's plugin_pkg).
 */
public class BuildFlavor {
    public static String getProcessName() {
        return Application.getProcessName();
    }

    public static boolean isMainMode() {
        Application app = DockerApplication.getAppContext();
        return app != null && app.getPackageName().equals(getProcessName());
    }

    private static String sPluginPkg;

    public static boolean isPluginMode() {
        if (sPluginPkg == null) {
            Application app = DockerApplication.getAppContext();
            JSONObject meta = app == null ? null : PluginMetaLoader.loadMetaJson(app, "magic-meta.json");
            if (meta == null) {
                return false;
            }
            sPluginPkg = meta.optString("plugin_pkg");
        }
        return sPluginPkg.equals(getProcessName());
    }

    public static boolean isTestMode() {
        return DebugConfig.DEBUG_TEST;
    }
}
