package com.qihoo.magic.plugin;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import magic.EventRouter;
import magic.JsonSerializer;

/**
 * Reports the start of this process and of each app created in it, through the container's own
 * application, whose helper provider forwards the report.
 */
public class PluginEventReporter {
    public static void init(Application application) {
        // Nothing to set up: events go through the helper provider, which is not installed yet
        // while the application attaches.
    }

    public static void reportEvent(Application application, String pkg, int userId) {
        Map<String, String> map = new HashMap<>();
        map.put("pkg_name", pkg);
        map.put("user_id", String.valueOf(userId));
        EventRouter.reportEvent(DockerApplication.getAppContext(), "plugin_app_create", new JsonSerializer().toJson(map));
    }
}
