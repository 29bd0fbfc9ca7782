package com.qihoo.magic.plugin;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import magic.EventRouter;
import magic.JsonSerializer;

/**
 * Reports the start of this process and of each app created in it.
 */
public class PluginEventReporter {
    public static void init(Application application) {
        // The provider may not be reachable yet while the application attaches; nothing to send
        // is lost, the event is only written once the app is created.
    }

    public static void reportEvent(Application application, String pkg, int userId) {
        Map<String, String> map = new HashMap<>();
        map.put("pkg_name", pkg);
        map.put("user_id", String.valueOf(userId));
        EventRouter.reportEvent(application, "plugin_app_create", new JsonSerializer().toJson(map));
    }
}
