/*
 * Keeps patch details in the private "plugin_config" preferences behind one lazily built,
 * synchronized singleton, and hands every stored entry back as a string.
 */
package magic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin's patch information ("patchVersion", "plugin_patch_version_code"), stored when a
 * patch is installed.
 */
public class ConfigManager {
    private static ConfigManager sInstance;
    private final SharedPreferences prefs;

    private ConfigManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("plugin_config", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigManager(context);
        }
        return sInstance;
    }

    public void savePatchInfo(String patchVersion, int versionCode) {
        // The version code is stored as a string, so patchInfo, which turns every value into a
        // string, gives "12" back unchanged.
        prefs.edit().putString("patchVersion", patchVersion)
                .putString("plugin_patch_version_code", String.valueOf(versionCode)).apply();
    }

    private Map<String, String> patchInfo() {
        // Without a version code no patch counts as installed, and both configs get null even if
        // other keys exist.
        if (!prefs.contains("plugin_patch_version_code")) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    public PluginConfig getPluginConfig() {
        PluginConfig config = new PluginConfig();
        config.patchInfo = patchInfo();
        return config;
    }

    public ConfigInfo getConfig() {
        ConfigInfo config = new ConfigInfo();
        config.extras = patchInfo();
        return config;
    }
}
