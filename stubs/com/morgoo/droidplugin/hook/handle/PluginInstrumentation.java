/*
 * Stand-in for the container engine's instrumentation hook: one StubInjector for the process,
 * called around an app's Application and as the process's activities run (see MSDocker.init).
 */
package com.morgoo.droidplugin.hook.handle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class PluginInstrumentation {
    private static volatile StubInjector sStubInjector;

    public static void setStubInjector(StubInjector injector) {
        sStubInjector = injector;
    }

    public static StubInjector getStubInjector() {
        return sStubInjector;
    }

    public interface StubInjector {
        void onPreNewApplication(ClassLoader classLoader, String pluginPkg, Context context, int pluginUserId);

        void onPostApplicationOnCreate(Application application, int pluginUserId);

        void onPreActivityOnCreate(Activity activity, int pluginUserId);

        void onPostActivityOnCreate(Activity activity, int pluginUserId);

        void onPostActivityOnStart(Activity activity, int pluginUserId);

        void onPostActivityOnResume(Activity activity, int pluginUserId);

        void onPostActivityOnPause(Activity activity, int pluginUserId);

        void onPostActivityOnStop(Activity activity, int pluginUserId);

        void onPreActivityOnDestroy(Activity activity, int pluginUserId);

        void onPostActivityOnDestroy(Activity activity, int pluginUserId);
    }
}
