/*
 * Stand-in for the container engine's entry point (the real engine is not rebuilt): the start-up
 * switches the app sets, init, and the plugin manager that installs and starts apps in this process.
 */
package com.qihoo.msdocker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.morgoo.droidplugin.hook.handle.PluginInstrumentation;

import java.util.function.Consumer;

public class MSDocker {
    public static final String EXTRA_APP_CLICK_START = "extra_app_click_start";

    public static boolean isShareEnabled;
    public static boolean useXInlineHook;
    public static boolean isPreloadWhenBroadcastEnabled;
    public static boolean isHideAppInfoInTaskDescription;
    public static boolean isShareLoginPayAcrossUserEnabled;
    public static boolean startForegroundCoreService;
    public static boolean showForegroundCoreServiceNotification;
    public static boolean isMultipleDeviceEnabled = true;
    public static int multipleDeviceEnabledLevel = 1;
    public static String sSdcardRedirectionDir;
    public static String sHostPackageNamOfExternalInstallPlugin;
    public static boolean is64BitApp = Process.is64Bit();
    public static String sTinkerSoDir;

    private static PluginManager sPluginManager;

    /**
     * Starts the engine for this process: the plugin manager, and the stub-injector hooks fired as
     * the process's activities run.
     */
    public static synchronized void init(Application application) {
        sPluginManager = new PluginManager(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                hook(i -> i.onPreActivityOnCreate(activity, 0));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                hook(i -> i.onPostActivityOnCreate(activity, 0));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                hook(i -> i.onPostActivityOnStart(activity, 0));
            }

            @Override
            public void onActivityResumed(Activity activity) {
                hook(i -> i.onPostActivityOnResume(activity, 0));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                hook(i -> i.onPostActivityOnPause(activity, 0));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                hook(i -> i.onPostActivityOnStop(activity, 0));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityPreDestroyed(Activity activity) {
                hook(i -> i.onPreActivityOnDestroy(activity, 0));
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                hook(i -> i.onPostActivityOnDestroy(activity, 0));
            }
        });
    }

    private static void hook(Consumer<PluginInstrumentation.StubInjector> call) {
        PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
        if (injector != null) {
            call.accept(injector);
        }
    }

    public static void nativeSetTinkerSODir(String dir) {
        sTinkerSoDir = dir;
    }

    public static synchronized PluginManager pluginManager() {
        return sPluginManager;
    }
}
