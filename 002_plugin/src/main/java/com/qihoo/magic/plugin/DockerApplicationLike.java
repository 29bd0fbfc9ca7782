/*
 * Boots the process as a Tinker application delegate and sets up the plugin-hosting runtime around
 * the moment the base context is attached. onBaseContextAttached sets static MSDocker switches and
 * applies storage-redirection and device-level choices read from a bundled "magic-meta.json". It
 * then calls the superclass and MSDocker.init, so all of those flags are assigned before init
 * runs. onCreate branches on the build flavor: main mode clears a temp path, copies per-user
 * config assets and watches home and screen-off broadcasts. Plugin mode installs a stub injector
 * that hooks each plugin application and activity to count started activities, report foreground
 * time and drive the floating window. The floating window and a content-provider callback bridge
 * share ad data and an on/off state through EventRouter keys, and clicks on the window launch
 * activities by intent action.
 */
package com.qihoo.magic.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import ck.cpp.R;

import com.morgoo.droidplugin.hook.handle.PluginInstrumentation;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.morgoo.helper.FixOTranslucentOrientation;
import com.qihoo.magic.plugin.floatingwin.BaseFloatingView;
import com.qihoo.magic.plugin.floatingwin.FloatingViewListener;
import com.qihoo.magic.plugin.floatingwin.FloatingWindowHelper;
import com.qihoo.magic.plugin.floatingwin.FloatingWindowManager;
import com.qihoo.magic.plugin.floatingwin.MagicFloatingView;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.tencent.tinker.entry.DefaultApplicationLike;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import magic.AppInitializer;
import magic.ActivityTracker;
import magic.ArchiveExtractor;
import magic.BundleUtils;
import magic.BuildFlavor;
import magic.ConfigInfo;
import magic.ConfigManager;
import magic.CrashReporter;
import magic.EventRouter;
import magic.FloatingAdData;
import magic.JsonSerializer;
import magic.PackageChecker;
import magic.PluginEnvironment;
import magic.PluginInfoProvider;
import magic.PluginMetaLoader;
import magic.PluginStartTracker;
import magic.PluginWrapperHelper;
import magic.PrivacyInfoHelper;
import magic.SignatureVerifier;
import magic.TinkerPathHelper;
import magic.VoiceChangeCallback;
import magic.IRemoteMonitor;

import org.json.JSONObject;

public class DockerApplicationLike extends DefaultApplicationLike {
    private static final String TAG = DockerApplicationLike.class.getSimpleName();

    /**
     * Key under which plugin mode stores its current started-activity count in the
     * MONITOR_ACTIVITY_PREF_FILE preferences; the value is rewritten on every plugin activity
     * start and stop.
     */
    public static final String SAC_SP_KEY = "sac_sp_key";
    public static final String MONITOR_ACTIVITY_PREF_FILE = "monitor_activity_pref_file";

    private static DockerApplicationLike sInstance;

    /**
     * Only ever set to true, in onBaseContextAttached; it stays false if that callback has not run
     * in this process.
     */
    public static boolean sTinkerEnabled = false;

    /**
     * Non-null only between registerHomeListener and unregisterHomeListener; that null check keeps
     * a second registration from adding a duplicate receiver.
     */
    private HomeKeyReceiver mHomeWatcherReceiver;
    public DockerApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * Name of a flag file under getFilesDir. Main mode creates it on a first install, and plugin
     * mode only checks whether it exists to decide on external-storage redirection.
     */
    private static final String SDCARD_REDIRECTION_FILE = "sdcard_redirection_root_dir_flag";

    /**
     * Returns null until onBaseContextAttached has assigned sInstance.
     */
    public static DockerApplicationLike getAppContext() {
        return sInstance;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        // Assigned first so getAppContext already works for anything called during the rest of
        // this setup.
        sInstance = this;
        sTinkerEnabled = true;
        TinkerPathHelper.init(this);
        // Needs TinkerPathHelper to be initialized on the line above, since the patch directory
        // comes from it.
        AppInitializer.init(getApplication(), TinkerPathHelper.getPatchDir(this));
        if (BuildFlavor.isPluginMode()) {
            MSDocker.nativeSetTinkerSODir(TinkerPathHelper.getSoDir());
        }
        // These static switches are all assigned before MSDocker.init is called further down in
        // this method.
        MSDocker.isShareEnabled = true;
        MSDocker.useXInlineHook = false;
        MSDocker.isPreloadWhenBroadcastEnabled = true;
        MSDocker.isHideAppInfoInTaskDescription = true;
        MSDocker.isShareLoginPayAcrossUserEnabled = true;
        MSDocker.startForegroundCoreService = true;
        MSDocker.showForegroundCoreServiceNotification = true;
        // Any status other than 0 turns off multiple-device support; a status of 0 leaves the flag
        // at whatever value it already had.
        int signatureValidType = SignatureVerifier.getSignatureStatus(base.getPackageName());
        if (signatureValidType != 0) { //签名校验不通过
            MSDocker.isMultipleDeviceEnabled = false;
        }
        MSDocker.sHostPackageNamOfExternalInstallPlugin = "com.qihoo.magic";
        // Both helpers read the meta JSON and change MSDocker statics, so they run before
        // super.onBaseContextAttached and MSDocker.init.
        handleSdcardRedirectionRootDir(base);
        handleDeviceFakeConfig(base);
        PluginEnvironment.setup(base);
        super.onBaseContextAttached(base);
        MSDocker.init(getApplication());
        // Runs after MSDocker.init and does nothing below API 28.
        closeAndroidPDialog();
        if (BuildFlavor.isMainMode()) {
            // Main mode only: shortcuts are proxied through AppEnterActivity of this package.
            MSDocker.pluginManager().setShortcutProxy(new ComponentName(base.getPackageName(), AppEnterActivity.class.getName()));
        }
        PluginEventReporter.init(getApplication());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (BuildFlavor.isMainMode()) {
            // File.delete removes a directory only when it is empty, and its result is ignored, so
            // a non-empty leftover stays in place.
            File f = new File(getApplication().getCacheDir(), "plugin_data_transfer_tmp_dir_xxx");
            if (f.exists()) {
                f.delete();
            }
            releaseDeviceInfoFile();
            // Registered on the application context, so the receiver lives as long as the
            // application, not any activity.
            registerHomeListener(getApplication().getApplicationContext());
        }

        if (BuildFlavor.isPluginMode()) {
            // Fetched once and captured by the injector below; each write uses apply, so it is
            // stored asynchronously.
            final SharedPreferences monitorActivityPrefs = Pref.getSharedPreferences(MONITOR_ACTIVITY_PREF_FILE);
            // The injector is set once per process, so its counters and timer are shared by every
            // plugin activity it sees in that process.
            PluginInstrumentation.setStubInjector(new PluginInstrumentation.StubInjector() {

                // Goes up on each activity start and down on each stop; a return to 0 marks the
                // end of a foreground period.
                private int startedActivityCount = 0;
                // 0 means no foreground period is being timed; onPostActivityOnStop briefly reuses
                // it to hold the elapsed duration.
                private long foregroundStartTime = 0;
                private String packageKey;

                public void onPreNewApplication(ClassLoader classLoader, String pluginPkg, Context context, int pluginUserId) {
                    packageKey = context.getPackageName() + pluginUserId;
                    PluginStartTracker.trackStart(context, pluginUserId);
                    PluginWrapperHelper.onAppAttached(context);
                }

                public void onPostApplicationOnCreate(Application application, int pluginUserid) {
                    // A null application skips reporting and SDK setup here, while the
                    // floating-window check below still runs.
                    if (application != null) {
                        PluginEventReporter.reportEvent(application, application.getPackageName(), pluginUserid);
                    }
                    if (!SignatureVerifier.isSignatureValid()) {
                        initFloatingWin();
                        coreServiceBridge();
                    }
                    if (application != null) {
                        // The values are passed positionally to VoiceChangeSdk.init, so their
                        // order must match that call's parameters.
                        String appId = PluginInfoProvider.getAppId();
                        String appKey = PluginInfoProvider.getAppKey();
                        String channel = PluginInfoProvider.getChannel();
                        boolean debug = PluginInfoProvider.isDebug();
                        String secretKey = PluginInfoProvider.getSecret();
                        String sessionId = PluginInfoProvider.getToken();
                        String accountId = PluginInfoProvider.getUserId();
                        boolean isReportAnon = PluginInfoProvider.isEnabled();
                        // The voice config string from PluginInfoProvider is parsed into a
                        // key/value map handed to the SDK.
                        Map<String, String> configMap = com.qihoo360.voicechange.base.VoiceConfigParser.parse(PluginInfoProvider.getVoiceConfig());
                        com.qihoo360.voicechange.base.VoiceChangeSdk.init(application, appId, appKey, secretKey, sessionId, accountId,
                                debug, channel, configMap, isReportAnon, new VoiceChangeCallback());
                        // Adds standard lifecycle callbacks on the plugin's own Application
                        // alongside the injector hooks; the resume path there passes mode 1, where
                        // the injector passes 0.
                        registerActivityLifecycleCallbacks(application);
                    }
                }

                public void onPreActivityOnCreate(Activity activity, int pluginUserId) {
                    // Runs before the activity's own onCreate, so the fix applies before the
                    // activity sets itself up.
                    FixOTranslucentOrientation.fix(activity);
                }

                public void onPostActivityOnCreate(Activity activity, int pluginUserId) {
                }

                public void onPostActivityOnStart(Activity activity, int pluginUserId) {
                    startedActivityCount++;
                    // Persisted on every change so the preference file always mirrors the live
                    // count.
                    monitorActivityPrefs.edit().putInt(SAC_SP_KEY, startedActivityCount).apply();
                    // Only the first start of a foreground period sets the clock; further starts
                    // while already visible keep the earlier value.
                    if (foregroundStartTime == 0) {
                        foregroundStartTime = System.currentTimeMillis();
                    }
                }

                public void onPostActivityOnResume(Activity activity, int pluginUserId) {
                    // The second argument 0 marks a call from the injector; the Application
                    // lifecycle callback passes 1 for the same event.
                    FloatingWindowHelper.getInstance().onActivityShown(activity, 0);
                }

                public void onPostActivityOnStop(Activity activity, int pluginUserId) {
                    startedActivityCount--;
                    monitorActivityPrefs.edit().putInt(SAC_SP_KEY, startedActivityCount).apply();
                    // Time is reported only when the last started activity stops and its package
                    // matches an entry in WHITE_USE_TIME.
                    if (startedActivityCount == 0 && containUsePkgName(activity.getPackageName())) {
                        //do report
                        foregroundStartTime = System.currentTimeMillis() - foregroundStartTime;
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("use_pkg_name", activity.getPackageName());
                        map.put("time", String.valueOf(foregroundStartTime / 1000));
                        String value = new JsonSerializer().toJson(map);
                        // Sent through DockerApplication's context rather than this delegate's
                        // application.
                        EventRouter.reportEvent(DockerApplication.getAppContext(), "fenshen_use_time", value);
                        // Reset so the next start opens a new foreground period.
                        foregroundStartTime = 0;
                    }
                }

                public void onPostActivityOnDestroy(Activity activity, int pluginUserId) {
                    FloatingWindowHelper.getInstance().onActivityDestroyed(activity, getApplication());
                }

                public void onPostActivityOnPause(Activity activity, int pluginUserId) {
                }

                public void onPreActivityOnDestroy(Activity activity, int pluginUserId) {
                }
            });
        }

        if (BuildFlavor.isTestMode()
                || BuildFlavor.isMainMode()
                || BuildFlavor.isPluginMode()
                ) {
            initCrash();
        }
    }

    /**
     * Called from onPostApplicationOnCreate with the plugin Application, so one set of callbacks
     * is added per plugin application that reaches that hook.
     */
    private void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getInstance().onCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                FloatingWindowHelper.getInstance().onActivityShown(activity, 1);
                // The package is passed to the tracker before the activity itself; this order is
                // kept on every resume.
                ActivityTracker.getInstance().onResumedPackage(activity.getPackageName());
                ActivityTracker.getInstance().onResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.getInstance().onPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.getInstance().onStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The injector's onPostActivityOnDestroy makes this same call with the same
                // application.
                FloatingWindowHelper.getInstance().onActivityDestroyed(activity, getApplication());
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (BuildFlavor.isMainMode()) {
            // Android does not call onTerminate on production devices, so this unregistration
            // mainly takes effect in emulated environments.
            unregisterHomeListener(getApplication().getApplicationContext());

        }
    }

    /**
     * Packages whose foreground time is reported; matching in containUsePkgName is exact, with no
     * prefix or pattern rules.
     */
    private final String[] WHITE_USE_TIME = new String[] {
         "com.tencent.mm",
         "com.yicong.ants",
         "com.chain.tourist.master",
         "com.taobao.taobao",
         "com.ifreetalk.ftalk",
         "com.eg.android.AlipayGphone",
         "com.taobao.idlefish",
         "com.ss.android.ugc.aweme",
    };
    /**
     * Linear scan with TextUtils.equals; a null pkgName matches nothing because no entry is null.
     */
    private boolean containUsePkgName(String pkgName) {
        for (String packageName: WHITE_USE_TIME) {
            if (TextUtils.equals(packageName, pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any failure is logged rather than thrown, so application start continues without the
     * receiver.
     */
    private void registerHomeListener(Context context) {
        try {
            if (mHomeWatcherReceiver == null) {
                mHomeWatcherReceiver = new HomeKeyReceiver();
                final IntentFilter homeFilter = new IntentFilter();
                //监听系统关闭事件（按Home键等）
                homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                //监听息屏事件
                homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
                context.registerReceiver(mHomeWatcherReceiver, homeFilter);
            }
        } catch (Throwable th) {
            Log.d(TAG, th.toString());
        }
    }

    private void unregisterHomeListener(Context context) {
        try {
            if (mHomeWatcherReceiver != null) {
                context.unregisterReceiver(mHomeWatcherReceiver);
                // Cleared so a later registerHomeListener call can register again.
                mHomeWatcherReceiver = null;
            }
        } catch (Throwable th) {
            Log.d(TAG, th.toString());
        }
    }

    /**
     * Inner class, so each instance holds a reference to this delegate; it turns two system
     * broadcasts into EventRouter bundles.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intentAction)) {
                // The four handled reasons all send the same bundle, press_home true and
                // plugin_launch false; any other reason, or none, sends nothing.
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    Bundle data = new Bundle();
                    data.putBoolean("press_home", true);
                    data.putBoolean("plugin_launch", false);
                    EventRouter.sendEvent(context, data);
                } else if ("recentapps".equals(reason)) {
                    Bundle data = new Bundle();
                    data.putBoolean("press_home", true);
                    data.putBoolean("plugin_launch", false);
                    EventRouter.sendEvent(context, data);
                } else if ("lock".equals(reason)) {
                    Bundle data = new Bundle();
                    data.putBoolean("press_home", true);
                    data.putBoolean("plugin_launch", false);
                    EventRouter.sendEvent(context, data);
                } else if ("assist".equals(reason)) {
                    Bundle data = new Bundle();
                    data.putBoolean("press_home", true);
                    data.putBoolean("plugin_launch", false);
                    EventRouter.sendEvent(context, data);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
                // Screen-off uses the key screen_off where the close-dialogs branch uses
                // press_home; both set plugin_launch to false.
                Bundle data = new Bundle();
                data.putBoolean("screen_off", true);
                data.putBoolean("plugin_launch", false);
                EventRouter.sendEvent(context, data);
            }
        }
    }

    /**
     * Below API 28 this does nothing.
     */
    private void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                // Reflects on the hidden ActivityThread class; a missing method or field on a
                // given platform is caught and printed, leaving the field untouched.
                Class<?> aClass = Class.forName("android.app.ActivityThread");
                Method currentActivityThread = aClass.getDeclaredMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                // currentActivityThread is static, so it is invoked with a null receiver.
                Object activityThread = currentActivityThread.invoke(null);
                Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate for the test, main and plugin flavors, always with the application's
     * base context.
     */
    private void initCrash() {
        // The instance is initialised before the static install step, and that order is kept here.
        CrashReporter.getInstance(getApplication().getBaseContext()).init();
        CrashReporter.install(getApplication().getBaseContext());
    }

    private void handleSdcardRedirectionRootDir(Context context) {
        // For this package the method returns at once, so MSDocker.sSdcardRedirectionDir is left
        // untouched in both modes.
        if ("com.qihoo.magic32".equals(context.getPackageName())) {
            return;
        }
        if (BuildFlavor.isPluginMode()) {
            File sdcardRedirectionFlagFile = new File(context.getFilesDir(), SDCARD_REDIRECTION_FILE);
            Log.d(TAG, "sdcardRedirectionFlagFile x "  + sdcardRedirectionFlagFile.exists());
            //插件启动时
            if (!sdcardRedirectionFlagFile.exists()) {
                try {
                    // Example result: "<external storage root>/docker".
                    String sSdcard = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            File.separator + "docker";
                    MSDocker.sSdcardRedirectionDir = sSdcard;
                    Log.d(TAG, "sSdcard " + sSdcard);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                Log.d(TAG, "sSdcard is default");
            }
        } else if (BuildFlavor.isMainMode()) {

            File sdcardRedirectionFlagFile = new File(context.getFilesDir(), SDCARD_REDIRECTION_FILE);
            JSONObject metaJson;
            // Only read while the flag file is absent, so after a successful creation the meta
            // JSON is not checked here on later starts.
            if(!sdcardRedirectionFlagFile.exists()) {
                try {
                    metaJson = PluginMetaLoader.loadMetaJson(context,
                            "magic-meta.json");
                    if(metaJson != null) {
                        // A missing key counts as false, which skips the whole first-install
                        // block.
                        boolean isFirstInstall = metaJson.optBoolean("is_first_install", false);
                        if (isFirstInstall) {
                            // The external cache dir can be null when storage is unavailable; then
                            // no flag file is made and this block runs again on the next start.
                            File externalCache = context.getExternalCacheDir();
                            if(externalCache != null) {
                                File externalCacheParent = externalCache.getParentFile();
                                if (externalCacheParent != null ) {
                                    // The result of mkdirs is ignored; the existence check below
                                    // decides whether the flag file gets created.
                                    if(!externalCacheParent.exists()) {
                                        externalCacheParent.mkdirs();
                                        Log.d(TAG, "mkdirs " + externalCacheParent.getAbsolutePath() + ", " + this);
                                    }
                                    if (externalCacheParent.exists()) {
                                        // createNewFile can throw IOException, which the catch
                                        // below logs, and that also skips the risky-app marking
                                        // after it.
                                        sdcardRedirectionFlagFile.createNewFile();
                                        Log.d(TAG, "sdcardRedirectionFlagFile " + sdcardRedirectionFlagFile.exists());
                                    }
                                }
                            }
                            // Checked on every first install, whether or not the flag file was
                            // created above.
                            boolean isRiskyApp = metaJson.optBoolean("is_risky_app", false);
                            if (isRiskyApp) {
                                //标记该应用为恶意应用
                                String pluginPkg = metaJson.optString("plugin_pkg");
                                // optInt yields 0 when "plugin_userid" is missing.
                                int pluginUserId = metaJson.optInt("plugin_userid");
                                PrivacyInfoHelper.markRiskyApp(getApplication(), pluginPkg, pluginUserId, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Plugin mode only: the level becomes 0 for one package name, or on a first install whose
     * recorded version code is below 42; otherwise it keeps its prior value.
     */
    private void handleDeviceFakeConfig(Context context) {
        if (BuildFlavor.isPluginMode()) {
            if ("com.qihoo.magic32".equals(context.getPackageName())) {
                MSDocker.multipleDeviceEnabledLevel = 0;
                return;
            }
            JSONObject metaJson;
            try {
                metaJson = PluginMetaLoader.loadMetaJson(context, "magic-meta.json");
                if (metaJson != null) {
                    boolean isFirstInstall = metaJson.optBoolean("is_first_install", false);
                    if (isFirstInstall) {
                        // Examples: 41 sets the level to 0, 42 leaves it alone, and a missing key
                        // defaults to 0 and so also sets it to 0.
                        int installVersionCode = metaJson.optInt("first_install_version_code", 0);
                        Log.e(TAG, "installVersionCode:" + installVersionCode);
                        if (installVersionCode < 42) {
                            MSDocker.multipleDeviceEnabledLevel = 0;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Logged whether or not the level was changed, including after a caught exception.
            Log.e(TAG, "level:" + MSDocker.multipleDeviceEnabledLevel);
        }
    }

    private void releaseDeviceInfoFile() {
        if (MSDocker.isMultipleDeviceEnabled) {
            JSONObject metaJson;
            // Stays -1 when no meta JSON loads, giving names such as "Docker_ini_-1"; if the JSON
            // loads without the key, optInt gives 0.
            int pluginUserId = -1;
            metaJson = PluginMetaLoader.loadMetaJson(getApplication().getApplicationContext(),
                    "magic-meta.json");
            if (metaJson != null) {
                pluginUserId = metaJson.optInt("plugin_userid");
            }
            String iniName = "Docker_ini_" + pluginUserId;
            File iniFile = new File(getApplication().getApplicationContext().getFilesDir() + File.separator + iniName);

            // An existing file is never overwritten, and nothing is copied when the asset is
            // absent.
            if (!iniFile.exists()) {
                if (ArchiveExtractor.assetExists(getApplication().getApplicationContext(), iniName)) {
                    ArchiveExtractor.copyAsset(getApplication().getApplicationContext(), iniName, iniFile.getAbsolutePath());
                }
            }

            String userConfigName = "Docker_user_config_" + pluginUserId;
            File userConfigFile = new File(getApplication().getApplicationContext().getFilesDir() + File.separator + userConfigName);
            if (!userConfigFile.exists()) {
                if (ArchiveExtractor.assetExists(getApplication().getApplicationContext(), userConfigName)) {
                    ArchiveExtractor.copyAsset(getApplication().getApplicationContext(), userConfigName, userConfigFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * The floating view is built reflectively through its Context constructor, with
     * DockerApplication's context as the only argument; the tags tell the manager which child
     * views are magnets.
     */
    private void initFloatingWin() {
        try {
            //悬浮窗初始化
            FloatingWindowManager.getInstance().init(
                    MagicFloatingView.class.getDeclaredConstructor(Context.class),
                    new Object[]{DockerApplication.getAppContext()},
                    MagicFloatingView.TAG_IV_LEFT_MAGNET,
                    MagicFloatingView.TAG_IV_RIGHT_MAGNET,
                    MagicFloatingView.TAG_IV_CLOSE_MAGNET,
                    MagicFloatingView.TAG_IV_NORMAL_MAGNET,
                    MagicFloatingView.TAG_IV_DOWN_MAGNET,
                    MagicFloatingView.TAG_LL_LEFT_MAGNET_VOICE_CHANGE,
                    MagicFloatingView.TAG_LL_RIGHT_MAGNET_VOICE_CHANGE
            );
            Log.d("isFloatingRedPackageOn", "initFloatingWin-----init:  ");
            FloatingWindowManager.getInstance().setFloatingViewListener(new FloatingViewListener() {
                @Override
                public void onFloatingViewClick(final BaseFloatingView baseFloatingView, View view) {
                    // Views without a tag are ignored entirely.
                    if (view.getTag() != null) {
                        String tagName = String.valueOf(view.getTag());
                        ArrayList<String> keyList = new ArrayList<String>();
                        keyList.add("floating_win_ad_data_0");
                        keyList.add("floating_win_ad_data_1");
                        // Ad data is fetched fresh from EventRouter on every click, not cached.
                        Bundle data = EventRouter.getData(getApplication(), keyList);
                        String adNormalData = null, adDownData = null;
                        FloatingAdData adNormal = null, adDown = null;
                        if (data != null) {
                            adNormalData = data.getString("floating_win_ad_data_0", null);
                            adDownData = data.getString("floating_win_ad_data_1", null);
                            // A null or empty string leaves the ad object null, so the matching
                            // branch below is skipped.
                            if (!TextUtils.isEmpty(adNormalData)) {
                                adNormal = new FloatingAdData();
                                adNormal.parse(adNormalData);
                            }
                            if (!TextUtils.isEmpty(adDownData)) {
                                adDown = new FloatingAdData();
                                adDown.parse(adDownData);
                            }
                        }
                        //返回主界面
                        if (TextUtils.equals(MagicFloatingView.TAG_IV_NORMAL_MAGNET, tagName) &&
                                adNormal != null) {
                            goHostApp(adNormal.getCommand(), adNormalData);
                        } else if (TextUtils.equals(MagicFloatingView.TAG_IV_DOWN_MAGNET, tagName) &&
                                adDown != null) {
                            goHostApp(adDown.getCommand(), adDownData);
                        } else if (TextUtils.equals(MagicFloatingView.TAG_IV_CLOSE_MAGNET, tagName)) {
                            Bundle clearedAdData = new Bundle();
                            // Empty strings are stored so later TextUtils.isEmpty checks treat
                            // both ad slots as unset.
                            clearedAdData.putString("floating_win_ad_data_0", "");
                            clearedAdData.putString("floating_win_ad_data_1", "");
                            EventRouter.sendEvent(getApplication(), clearedAdData);
                            BaseFloatingView.closeAd();
                            FloatingWindowManager.getInstance().dismiss(baseFloatingView, true);
                        } else {
                            floatwinClick(baseFloatingView);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; any failure,
     * such as no matching activity, is silently ignored.
     */
    private void goHostApp(String command, String linglongData) {
        try {
            Intent intent = new Intent("com.qihoo.magic.action.insert_ad_launch");
            intent.putExtra("pkg_name", getApplication().getPackageName());
            intent.putExtra("from", "float_click");
            intent.putExtra("cmd", command);
            intent.putExtra("linglongData", linglongData);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends an explicit-package intent whose nested "para" bundle carries a binder callback; when
     * the other side reports onFinished, the floating window is dismissed.
     */
    private void floatwinClick(final BaseFloatingView baseFloatingView) {
        try {
            Intent intent = new Intent("com.qihoo.magic.action.external_plugin_app_helper");
            intent.setPackage("com.qihoo.magic");
            Bundle bundle = new Bundle();
            intent.putExtra("para", bundle);
            BundleUtils.putCallback(bundle, "click_callback", new IPackageInstallCallback.Stub() {

                @Override
                public void onFinished(String s, boolean b) {
                    // Binder callbacks arrive off the main thread, so the dismissal is posted to
                    // the main looper.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatingWindowManager.getInstance().dismiss(baseFloatingView, true);
                        }
                    });
                }

                @Override
                public void onStarted(String s) {

                }

                @Override
                public void onProgress(String s, int i) {

                }
            });
            // Config errors are swallowed, so the launch goes ahead without the "plugin_pt_v"
            // extra.
            try {
                ConfigInfo configInfo = ConfigManager.getInstance(getAppContext().getApplication()).getConfig();
                if(configInfo != null && configInfo.extras != null) {
                    String sPluginPatchVersionCode = configInfo.extras.get("plugin_patch_version_code");
                    intent.putExtra("plugin_pt_v", sPluginPatchVersionCode);
                }
            } catch (Exception e) {}
            JSONObject metaJson = PluginMetaLoader.loadMetaJson(getAppContext().getApplication(),
                    "magic-meta.json");
            // Without meta JSON the privacy extra is omitted and the intent is still sent.
            if (metaJson != null) {
                String pluginPkg = metaJson.optString("plugin_pkg");
                int pluginUserId = metaJson.optInt("plugin_userid");
                intent.putExtra("extra_privacy_info",
                        PrivacyInfoHelper.getPrivacyInfo(getAppContext().getApplication(), pluginPkg, pluginUserId));
            }
            intent.putExtra("plugin_pkg", getAppContext().getApplication().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().getApplication().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Registers an IRemoteMonitor binder with this package's helper provider; its onStateChanged
     * then refreshes the floating window's ad slots or normal view.
     */
    private void coreServiceBridge() {
        try {
            Bundle args = new Bundle();
            args.putString("from_process_name", BuildFlavor.getProcessName());
            BundleUtils.putCallback(args, "_binder", new IRemoteMonitor.Stub() {
                @Override
                public void onProgress2(String callback, int code) {

                }

                @Override
                public void onStateChanged(boolean hasSource, Bundle result) {
                    ArrayList<String> keyList = new ArrayList<String>();
                    keyList.add("floating_win_ad_data_0");
                    keyList.add("floating_win_ad_data_1");
                    keyList.add("floating_win_on");
                    Bundle data = EventRouter.getData(getApplication(), keyList);
                    // A missing "floating_win_on", or no data at all, counts as on. The window is
                    // left untouched when it is off or the package is excluded.
                    boolean floatingWinOn = data == null || data.getBoolean("floating_win_on", true);
                    if (!floatingWinOn || PackageChecker.isPackageExcluded(getApplication().getPackageName())) {
                        return;
                    }
                    // With a source, "sourceNormal" in result picks the ad slot to refresh: 0 or
                    // 1; a missing value (-1) or any other value changes nothing.
                    if (hasSource) {
                        if (data == null) {
                            return;
                        }
                        int sourceNormal = result.getInt("sourceNormal", -1);
                        if (sourceNormal == 0) {
                            String adNormalData = data.getString("floating_win_ad_data_0", null);
                            FloatingWindowHelper.getInstance().updateAdView(0, adNormalData);
                        } else if (sourceNormal == 1) {
                            String adDownData = data.getString("floating_win_ad_data_1", null);
                            FloatingWindowHelper.getInstance().updateAdView(1, adDownData);
                        }
                        return;
                    }
                    Drawable drawable = getApplication().getResources().getDrawable(R.drawable.floating_win_normal);
                    // Only bitmap drawables are handled; any other drawable type leaves the view
                    // as it is.
                    if (drawable instanceof BitmapDrawable) {
                        final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bundle adData = EventRouter.getData(getApplication(), keyList);
                        boolean isShowAd = false;
                        if (adData != null) {
                            String adDataNormal = adData.getString("floating_win_ad_data_0", null);
                            String adDataAds = adData.getString("floating_win_ad_data_1", null);
                            // Either slot being non-empty is enough to show the ad state.
                            if (!TextUtils.isEmpty(adDataNormal) || !TextUtils.isEmpty(adDataAds)) {
                                isShowAd = true;
                            }
                        }
                        final boolean finalIsShowAd = isShowAd;
                        // View changes are posted to the main thread; the Runnable uses final
                        // copies of the drawable and the flag.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                setFloatingNormalView(bitmapDrawable, finalIsShowAd);
                            }
                        });
                    }
                }

                private void setFloatingNormalView(BitmapDrawable bitmapDrawable, boolean isShowAd) {
                    BaseFloatingView baseFloatingView = FloatingWindowManager.getInstance().getFloatingView();
                    // No view may exist yet, for example before initFloatingWin has shown one, so
                    // null is skipped.
                    if (baseFloatingView != null) {
                        baseFloatingView.setNormalView(bitmapDrawable.getBitmap(), isShowAd);
                    }
                }

                @Override
                public void onEvent(String message) {

                }

            });

            // The authority is this package name plus ".dkplugin_helper"; the args bundle carries
            // the process name and the binder under "_binder".
            getApplication().getContentResolver().call(Uri.parse("content://" + getApplication().getPackageName() + ".dkplugin_helper"),
                    "floatwin_callback", "", args);

        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

}
