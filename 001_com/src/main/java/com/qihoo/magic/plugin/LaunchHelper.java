package com.qihoo.magic.plugin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Records each launch of the plugin and what the host answered.
 */
public class LaunchHelper {
    /** A "vip_status" below this is not a member: its fake location is cleared. */
    public static int vipStatusThreshold = 1;

    public static void registerPlugin(String pluginPkg, String pluginName, String basePkg, PackageInfo phoneInfo, int userId) {
        SharedPreferences.Editor editor = Pref.getSharedPreferences("launch_record").edit()
                .putString("plugin_pkg", pluginPkg)
                .putString("plugin_name", pluginName)
                .putString("base_pkg", basePkg)
                .putInt("user_id", userId)
                .putLong("launch_time", System.currentTimeMillis());
        if (phoneInfo != null) {
            editor.putInt("phone_version_code", phoneInfo.versionCode);
        }
        editor.apply();
    }

    public static void applyResult(Intent data) {
        if (data != null) {
            Pref.getSharedPreferences("launch_record").edit()
                    .putInt("vip_status", data.getIntExtra("vip_status", -1)).apply();
        }
    }
}
