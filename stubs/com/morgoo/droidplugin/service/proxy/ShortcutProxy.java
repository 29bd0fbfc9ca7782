/*
 * Stand-in for the container engine's shortcut proxy: a launcher shortcut opens the entry screen
 * with the app's own launch intent and user id as extras, and start opens that app in the container.
 */
package com.morgoo.droidplugin.service.proxy;

import android.app.Activity;
import android.content.Intent;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.qihoo.msdocker.MSDocker;

public class ShortcutProxy {
    public static final String EXTRA_TARGET_INTENT = "docker_shortcut_target_intent";
    public static final String EXTRA_USER_ID = "docker_shortcut_user_id";

    public static boolean isFromShortcut(Intent intent) {
        try {
            return intent != null && intent.getParcelableExtra(EXTRA_TARGET_INTENT) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static int start(Activity activity, Intent intent, IActivityCallback callback) {
        Intent target = intent.getParcelableExtra(EXTRA_TARGET_INTENT);
        return MSDocker.pluginManager().startMainActivityByService(target, null, -1, null, callback,
                intent.getIntExtra(EXTRA_USER_ID, 0));
    }
}
