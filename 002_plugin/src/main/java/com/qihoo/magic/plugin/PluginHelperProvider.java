/*
 * Serves a single plugin package inside a virtual environment through a content provider whose
 * only working entry point is call(), a string-keyed command surface for a host process. Every
 * command first settles which plugin it serves: from the caller's extras when running in the host,
 * otherwise once from a bundled meta JSON. It then checks the calling package, and for two host
 * packages a signing-certificate MD5, before dispatching to launch, install, patch, backup,
 * recovery, fake-location, ad and key-value handlers. Launch coordination state is shared under
 * the provider's own monitor between launch(), launchAppWithoutCallback() and
 * ActivityCallbackProxy, so an application-created event is delivered whether it arrives before or
 * after the host's callback. Install-then-run and install-then-restore flows wrap their pending
 * work in an InstallTask that InstallCallback resumes once the plugin manager finishes installing.
 */
package com.qihoo.magic.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.morgoo.droidplugin.pm.location.FakeLocation;
import com.qihoo.magic.plugin.script.AutoScriptManager;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import magic.BackupManager;
import magic.BundleUtils;
import magic.DataInstallTask;
import magic.DataInstaller;
import magic.DataTransferGuard;
import magic.FloatingAdData;
import magic.HostInfo;
import magic.IPluginAppCallback;
import magic.IRemoteMonitor;
import magic.InnerPluginInstaller;
import magic.InstallTask;
import magic.LaunchStats;
import magic.LaunchTask;
import magic.PackageUtils;
import magic.PatchConstants;
import magic.PatchInstaller;
import magic.PluginMetaLoader;
import magic.PluginPatchManager;
import magic.ReportManager;
import magic.SignatureVerifier;
import magic.VipGuideManager;
import magic.VoiceFeedbackManager;

import org.json.JSONObject;

public class PluginHelperProvider extends ContentProvider {

    private static final String TAG = PluginHelperProvider.class.getSimpleName();
    //所在插件PackageName
    private String pluginPkg;

    //所在插件userId
    private int pluginUserId;

    //是独立安装还是和宿主APP一起安装
    private boolean independentInstall;

    /**
     * Host callback from launch() kept while no proxy exists yet; launchAppWithoutCallback() later
     * attaches it to the new proxy as its delegate.
     */
    private IActivityCallback activityCallback;
    /**
     * Created by each launchAppWithoutCallback() and cleared once the application-created event
     * has reached a delegate or been replayed by launch().
     */
    private ActivityCallbackProxy callbackProxy;

    /**
     * True when the plugin's application was created before any launch() callback was waiting, so
     * launch() can replay the event from launchedPkg and launchedAppName.
     */
    private boolean appLaunched = false;
    private String launchedPkg;
    private String launchedAppName;

    /**
     * Registered through "app_callback"; the proxy reports launch and storage sizes to it, and
     * stays null until registered.
     */
    private IPluginAppCallback pluginCallback;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why setKeyValues removes a key
     * instead of storing null.
     */
    private ConcurrentHashMap<String, Object> keyValueStore = new ConcurrentHashMap<String, Object>();

    /**
     * Holds only the latest backup started by backupData(); setBackupState() steers this one and
     * does nothing while it is null.
     */
    private BackupManager backupTask;

    /**
     * Set only by bindFloatwinCallback() when the sender names the plugin package;
     * showFloatWinAd() needs it alive.
     */
    private IRemoteMonitor floatWinCallback;

    /**
     * No setup happens here; plugin identity is resolved lazily on each call().
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The row-based provider API is unused: query, getType and insert return null, and delete and
     * update return -1.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return -1;
    }

    /**
     * Returns a Bundle only for commands that produce one (key-value reads, apply_patch, backup
     * and recovery, set_vir_location); others return null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.w("xxxxx", "call method:"+method);
        // The script and voice commands are served before plugin resolution and caller checks, so
        // they work even while pluginPkg is still empty.
        if ("SCRIPT_RECORD_MANAGER_SCRIPT_RECORD".equals(method)) {
            return AutoScriptManager.getInstance().handleRemoteAction(arg, extras);
        }
        if ("VOICE_CHANGE_FEEDBACK_ZIP".equals(method)) {
            return VoiceFeedbackManager.getInstance().handleCall(arg, extras);
        }
        // In host mode every call overwrites pluginPkg and pluginUserId from extras; otherwise the
        // meta file is read until it yields a package, so the lock keeps two binder threads from
        // racing on these fields.
        synchronized (this) {
            if (SignatureVerifier.isRunningInHost()) {
                initPluginInfo(extras);
            } else {
                loadMetaInfo();
            }
            if (TextUtils.isEmpty(pluginPkg)) {
                return null;
            }
        }
        Bundle result = null;
        try {
            int callingUid = Binder.getCallingUid();
            PackageManager pm = getContext().getPackageManager();
            String pkgName = pm.getNameForUid(callingUid);
            // These two callers must also carry the fixed signature MD5, compared ignoring case,
            // or get null; other callers skip this check and fall through to the branches below.
            if ("com.qihoo.magic".equals(pkgName)
                    || "com.qihoo.magicmutiple".equals(pkgName)) {
                if (!"898E39E0DCE87A5CED8BCDBA460907BB".equalsIgnoreCase(PackageUtils.getPackageSignatureMd5(getContext(), pkgName))) {
                    return null;
                }
            }
            // Only the first host package or this app's own package reach the full command set;
            // the second host package can only transfer data, and any other caller gets null.
            if ("com.qihoo.magic".equals(pkgName) || getContext().getPackageName().equals(pkgName)) {
                if ("app_callback".equals(method)) {
                    registerAppCallback(extras);
                    return result;
                }
                if ("launch".equals(method)) {
                    launch(extras);
                    return result;
                }
                if ("remove_activity_callback".equals(method)) {
                    removeActivityCallback(extras);
                    return result;
                }
                if ("set_key_value".equals(method)) {
                    setKeyValues(extras);
                    return result;
                }
                if ("get_key_value".equals(method)) {
                    return getKeyValue(arg);
                }
                if ("get_keys_values".equals(method)) {
                    return getKeysValues(extras);
                }
                if ("launch_with_no_callback".equals(method)) {
                    launchAppWithoutCallback(extras);
                    return result;
                }
                if ("data_transfer".equals(method)) {
                    handleDataTransfer(extras);
                    return result;
                }
                if ("init_report".equals(method)) {
                    ReportManager.getInstance().setReportHost(extras);
                    return result;
                }
                if ("set_report_value".equals(method)) {
                    ReportManager.getInstance().report(extras);
                    return result;
                }

                // "applying" is true only when the patch merged into a non-empty path and
                // installation was started.
                if ("apply_patch".equals(method)) {
                    result = new Bundle();
                    result.putBoolean("applying", applyPatch(extras));
                    return result;
                }

                // The returned MonitorBinder ignores every event; progress goes to the binder the
                // caller passed in extras.
                if ("data_backup".equals(method)) {
                    backupData(extras);
                    result = new Bundle();
                    result.putBinder("server_monitor_binder", new MonitorBinder());
                    return result;
                }

                if ("data_recover".equals(method)) {
                    recoverData(extras);
                    result = new Bundle();
                    result.putBinder("server_monitor_binder", new MonitorBinder());
                    return result;
                }

                if ("data_backup_state".equals(method)) {
                    setBackupState(extras);
                    return result;
                }

                // Missing coordinates become 0,0; the kill runs even when extras were null and
                // nothing was stored.
                if ("set_vir_location".equals(method)) {
                    result = new Bundle();
                    result.putBoolean("result", setFakeLocation(extras));
                    //为了保证虚拟位置不错乱，Location组件缓存了下，只有重新启动应用程序才能生效
                    MSDocker.pluginManager().forceKillApps(pluginPkg, pluginUserId);
                    return result;
                }

                if ("delete_vir_location".equals(method)) {
                    deleteVirLocation();
                    return result;
                }

                if ("launch_insert_ad".equals(method)) {
                    launchInsertAd();
                    return result;
                }

                if ("start_in_operation_ad".equals(method)) {
                    startInOperationAd(extras);
                    return result;
                }

                if ("floatwin_callback".equals(method)) {
                    bindFloatwinCallback(extras);
                    return result;
                }
                if ("action_floatwin_ad".equals(method)) {
                    showFloatWinAd(extras);
                    return result;
                }
                // There is no return here, so execution falls to the end and yields the still-null
                // result.
                if ("action_show_vip_guide".equals(method)) {
                    VipGuideManager.getInstance().showGuide(extras);
                }
            } else if ("com.qihoo.magicmutiple".equals(pkgName)) {
                handleDataTransfer(extras);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return result;
    }

    /**
     * A binder from a process not named as pluginPkg is ignored and any earlier callback is kept.
     */
    private void bindFloatwinCallback(Bundle data) {
        if (data != null) {
            IBinder binder = BundleUtils.getBinder(data, "_binder");
            String from = data.getString("from_process_name", null);
            if (binder != null && TextUtils.equals(from, pluginPkg)) {
                floatWinCallback = IRemoteMonitor.Stub.asInterface(binder);
            }
        }
    }

    /**
     * Prefers linglongData_0 over linglongData_1: a parsed status of 0 caches the raw string under
     * the matching key and sends sourceNormal 0 or 1, a nonzero status returns without notifying,
     * and when both are empty the callback still fires with sourceNormal -1.
     */
    private void showFloatWinAd(Bundle data) {
        String linglongData0 = data.getString("linglongData_0", null);
        String linglongData1 = data.getString("linglongData_1", null);
        int sourceNormal = -1;
        // Nothing happens without a registered float-window callback whose binder process is still
        // alive.
        if (floatWinCallback != null && floatWinCallback.asBinder().isBinderAlive()) {
            FloatingAdData adData = new FloatingAdData();
            if (!TextUtils.isEmpty(linglongData0)) {
                adData.parse(linglongData0);
                if (adData.getStatus() == 0) {
                    keyValueStore.put("floating_win_ad_data_0", linglongData0);
                    sourceNormal = 0;
                } else {
                    return;
                }
            } else if (!TextUtils.isEmpty(linglongData1)) {
                adData.parse(linglongData1);
                if (adData.getStatus() == 0) {
                    keyValueStore.put("floating_win_ad_data_1", linglongData1);
                    sourceNormal = 1;
                } else {
                    return;
                }
            }
            // A failed remote notification is ignored.
            try {
                Bundle param = new Bundle();
                param.putInt("sourceNormal", sourceNormal);
                floatWinCallback.onStateChanged(true, param);
            } catch (RemoteException e) {
            }
        }
    }


    /**
     * Two install actions copy a carried APK to cache and install or convert it on a background
     * thread, then return; every other action restores plugin data, installing the plugin from the
     * system copy first when it is absent from the virtual environment.
     */
    private void handleDataTransfer(final Bundle data) {
        if (data != null) {
            String action = data.getString("action");
            if ("install_inner_plugin".equals(action)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A random UUID name keeps concurrent transfers from overwriting each
                        // other's temporary APK.
                        String tmpApkPath = getContext().getCacheDir().getAbsolutePath()
                                + File.separator + UUID.randomUUID() + ".apk";
                        InnerPluginInstaller.saveApk(getContext(), data, tmpApkPath);
                        InnerPluginInstaller.install(getContext(), data, tmpApkPath, pluginPkg, pluginUserId);
                    }
                }).start();
                return;
            } else if ("update_install_plugin_to_download_plugin".equals(action)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String tmpApkPath = getContext().getCacheDir().getAbsolutePath()
                                + File.separator + UUID.randomUUID() + ".apk";
                        InnerPluginInstaller.saveApk(getContext(), data, tmpApkPath);
                        InnerPluginInstaller.updateToDownloadPlugin(getContext(), data, tmpApkPath, pluginPkg, pluginUserId);
                    }
                }).start();
                return;
            }
        }
        Log.d(TAG, "handle data " + data + ", " + DataTransferGuard.isBlocked(getContext()));
        // When the guard blocks transfers or data is null, the caller's binder is told at once
        // that the transfer finished unsuccessfully.
        if (!DataTransferGuard.isBlocked(getContext()) && data != null) {
            IPackageInstallCallback wrapperCallback = null;
            IBinder binder = BundleUtils.getBinder(data, "binder__");
            if (binder != null) {
                wrapperCallback = IPackageInstallCallback.Stub.asInterface(binder);
            }

            // "size", "name" and "tmp" describe the staged data file; "format" defaults to false
            // when absent.
            long fileSize = data.getLong("size");
            String fileName = data.getString("name");
            String tmpFileName = data.getString("tmp");
            boolean isFormat = false;
            if (data.containsKey("format")) {
                isFormat = data.getBoolean("format");
            }
            // A non-null result means the plugin is already installed in the virtual environment
            // for this user, so data can be installed directly.
            PackageInfo pkgInfo = MSDocker.pluginManager().getPackageInfo(pluginPkg, 0, pluginUserId);

            if (pkgInfo != null) {
                new DataInstaller().install(getContext(), pluginPkg, pluginUserId, isFormat, tmpFileName, fileName, fileSize, wrapperCallback);
            } else {
                try {
                    // Throws when the plugin is not installed on the device itself; the exception
                    // is caught below and only logged.
                    pkgInfo = getContext().getPackageManager().getPackageInfo(pluginPkg, 0);
                    DataInstallTask dataInstallTask = new DataInstallTask(
                            getContext(), pluginPkg, pluginUserId, wrapperCallback, isFormat, tmpFileName, fileSize, fileName
                    );
                    // DataInstallTask has type 1, so InstallCallback.onFinished runs the data
                    // install after the plugin install ends.
                    InstallCallback callback = new InstallCallback(dataInstallTask);
                    MSDocker.pluginManager().installPackageFromSys(pkgInfo, pluginUserId, callback);
                } catch (Exception e) {
                    Log.e(TAG, "" + e);
                }
            }
        } else {
            try {
                IBinder binder = BundleUtils.getBinder(data, "binder__");
                if (binder != null) {
                    IPackageInstallCallback.Stub.asInterface(binder)
                            .onFinished("", false);
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
            }
        }
    }

    /**
     * Returns true once a merged patch path exists and installation has started; the caller's
     * binder, if any, learns the outcome through a receiver for the patch-result broadcast.
     */
    private boolean applyPatch(Bundle extras) {
        if (extras != null) {
            long size = extras.getLong("size");
            String name = extras.getString("name");
            String tmpFileName = extras.getString("tmp");
            int versionCode = extras.getInt("versionCode");
            // An empty or null path means the merge produced nothing, so nothing is registered or
            // installed and false is returned.
            String patchPath = new PluginPatchManager().mergePatch(getContext(), tmpFileName, name, size, versionCode);
            if (!TextUtils.isEmpty(patchPath)) {
                IBinder binder = BundleUtils.getBinder(extras, "binder__");
                if (binder != null) {
                    IPackageInstallCallback wrapperCallback = IPackageInstallCallback.Stub.asInterface(binder);
                    IntentFilter intentFilter = new IntentFilter(PatchConstants.ACTION_PATCH_RESULT);
                    getContext().registerReceiver(new PatchResultReceiver(wrapperCallback), intentFilter);
                }
                PatchInstaller.install(getContext(), patchPath);
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a monitor binder under "_binder"; each call replaces backupTask, so later state
     * changes reach only the newest backup.
     */
    private void backupData(Bundle extras) {
        if (extras != null) {
            IBinder binder = BundleUtils.getBinder(extras, "_binder");
            if (binder != null) {
                IRemoteMonitor backupMonitor = IRemoteMonitor.Stub.asInterface(binder);
                backupTask = new BackupManager();
                backupTask.backup(getContext(), extras, pluginPkg,
                        pluginUserId, backupMonitor);

            }
        }
    }

    /**
     * A missing "state" falls back to BackupManager.STATE_DEFAULT; the value is dropped when no
     * backup has been started.
     */
    private void setBackupState(Bundle extras) {
        if (extras != null) {
            int state = extras.getInt("state", BackupManager.STATE_DEFAULT);
            if (backupTask != null) {
                backupTask.setState(state);
            }
        }
    }

    /**
     * The recovery task is not stored, so setBackupState() cannot affect it; progress and result
     * go to the caller's install callback.
     */
    private void recoverData(Bundle extras) {
        if (extras != null) {
            IBinder binder = BundleUtils.getBinder(extras, "_binder");
            if (binder != null) {
                IPackageInstallCallback wrapperCallback = IPackageInstallCallback.Stub.asInterface(binder);
                BackupManager recoverTask = new BackupManager();
                recoverTask.recover(getContext(), extras, pluginPkg,
                        pluginUserId, wrapperCallback);
            }
        }
    }

    /**
     * Returns true whenever extras are present, even if both coordinates defaulted to 0.
     */
    private boolean setFakeLocation(Bundle extras) {
        boolean result = false;
        if (extras != null) {
            double latitude = extras.getDouble("latitude", 0);
            double longitude = extras.getDouble("longitude", 0);
            FakeLocation fakeLocation = new FakeLocation();
            fakeLocation.setLatitude(latitude);
            fakeLocation.setLongitude(longitude);
            MSDocker.pluginManager().setFakeLocation(pluginPkg, pluginUserId, fakeLocation);
            result = true;
        }
        return result;
    }

    /**
     * Clears the fake location for the current plugin and user.
     */
    private void deleteVirLocation() {
        MSDocker.pluginManager().deleteFakeLocation(pluginPkg, pluginUserId);
    }

    /**
     * NEW_TASK is required because the provider's context is not an activity.
     */
    private void launchInsertAd() {
        Intent intent = new Intent("com.qihoo.magic.action.insert_ad_launch");
        intent.putExtra("pkg_name", getContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }


    /**
     * Runs only when "wait_time" is present; the value is in seconds, so 5 becomes a 5000 ms
     * delay, and 8 applies only if the stored value is not an int.
     */
    private void startInOperationAd(Bundle extras) {
        if (extras != null && extras.containsKey("wait_time")) {
            final int waitTime = extras.getInt("wait_time", 8);

            // Posted to the main looper, so the calling binder thread returns at once.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences monitorActivityPrefs = Pref.getSharedPreferences(DockerApplicationLike.MONITOR_ACTIVITY_PREF_FILE);
                    // A missing counter reads as -1, so the ad activity starts only when the
                    // stored count is positive; launch failures are ignored.
                    if (monitorActivityPrefs.getInt(DockerApplicationLike.SAC_SP_KEY, -1) > 0) {
                        try {
                            Intent intent = new Intent("com.qihoo.magic.ad.plugin_show_activity");
                            intent.putExtra("plugin_pkg", pluginPkg);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DockerApplication.getAppContext().startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
            }, waitTime * 1000);
        }
    }

    /**
     * 初始化插件信息
     */
    private void initPluginInfo(Bundle data) {
        // Missing keys give an empty package and user 0, and an empty package makes call() return
        // null; host mode always counts as not independently installed.
        if (data != null) {
            pluginPkg = data.getString("pkg_name", "");
            pluginUserId = data.getInt("user_id", 0);
            independentInstall = false;
        }
    }

    /**
     * 从magic-meta.json读取Meta信息
     */
    private void loadMetaInfo() {
        // Reads the meta file only while pluginPkg is empty, so a successful read is cached; a
        // missing file leaves it empty and the next call tries again.
        if (TextUtils.isEmpty(pluginPkg)) {
            JSONObject metaJsonObject = PluginMetaLoader.loadMetaJson(getContext(), "magic-meta.json");
            if (metaJsonObject != null) {
                pluginPkg = metaJsonObject.optString("plugin_pkg");
                pluginUserId = metaJsonObject.optInt("plugin_userid");
                independentInstall = metaJsonObject.optBoolean("is_independent_with_app_in_phone", false);

                // Publishes the package under "plugin_name" so get_key_value callers can read it.
                keyValueStore.put("plugin_name", pluginPkg);
            }
        }
    }

    /**
     * 注册插件的回调Binder
     */
    private void registerAppCallback(Bundle data) {
        // Replaces any earlier plugin callback; a request without a binder keeps the old one.
        synchronized (this) {
            if (data != null) {
                IBinder pluginBinder = BundleUtils.getBinder(data, "binder__");
                if (pluginBinder != null) {
                    pluginCallback = IPluginAppCallback.Stub
                            .asInterface(pluginBinder);
                }
            }
        }
    }

    /**
     * 运行插件
     */
    private void launch(Bundle data) {
        // Three cases: if the application was already created, the new callback hears about it at
        // once and launch state is reset; if a proxy is waiting, the callback becomes its
        // delegate; otherwise it is kept in activityCallback for the next proxy.
        synchronized (this) {
            IActivityCallback callback = null;
            if (data != null) {
                IBinder binder = BundleUtils.getBinder(data, "binder__");
                if (binder != null) {
                    callback = IActivityCallback.Stub.asInterface(binder);
                }

                // Launch stats are recorded for every launch request with extras, before and
                // regardless of launch state.
                LaunchStats.record(data);

                Log.i(TAG, "launch " + appLaunched + ", " + callbackProxy + ", " + callback);
                if (appLaunched) {
                    if (callback != null) {
                        try {
                            callback.onApplicationCreate(launchedPkg, launchedAppName);
                        } catch (Exception e) {
                            Log.e(TAG, "" + e);
                        }
                    }
                    // Resetting here means the next launch cycle starts with no stale proxy or
                    // callback.
                    appLaunched = false;
                    callbackProxy = null;
                    activityCallback = null;
                } else if (callbackProxy != null) {
                    callbackProxy.setDelegate(callback);
                } else {
                    activityCallback = callback;
                }
            }
        }
    }

    /**
     * Builds a fresh proxy under the lock, then starts the plugin outside it: directly when
     * installed in the virtual environment, otherwise after installing it, either from its APK
     * path when independentInstall is set or from the system package info.
     */
    private void launchAppWithoutCallback(Bundle extras) {
        IActivityCallback hostActivityCallback = null;
        synchronized (this) {
            // Clearing the flag first makes an earlier application-created event unable to satisfy
            // this new launch.
            appLaunched = false;
            if (extras != null) {
                IBinder hostCallbackBinder = BundleUtils.getBinder(extras, "host_callback");
                if (hostCallbackBinder != null) {
                    hostActivityCallback = IActivityCallback.Stub.asInterface(hostCallbackBinder);
                }
                // The host callback becomes the fallback, notified when the host package itself
                // reports creation, such as after a failed install.
                callbackProxy = new ActivityCallbackProxy(hostActivityCallback);
                if (activityCallback != null) {
                    callbackProxy.setDelegate(activityCallback);
                }
            }
        }
        // With null extras no new proxy is built, so the launch below uses whatever callbackProxy
        // already holds.
        Intent intent = PackageUtils.getLaunchIntent(getContext(), pluginPkg, pluginUserId);
        //尝试直接启动插件
        PackageInfo info = MSDocker.pluginManager().getPackageInfo(pluginPkg, 0, pluginUserId);
        if (info != null) {
            MSDocker.pluginManager().iniProcessAndApplication(pluginPkg, intent, callbackProxy, pluginUserId);
        } else {
            //需要安装插件
            try {
                info = getContext().getPackageManager().getPackageInfo(pluginPkg, 0);
                // LaunchTask has type 0, so InstallCallback starts the plugin process once
                // installation succeeds.
                LaunchTask task = new LaunchTask(
                        pluginPkg, intent, callbackProxy, pluginUserId
                );
                InstallCallback callback = new InstallCallback(task);
                if (independentInstall) {
                    int flags = 0;
                    MSDocker.pluginManager().installPackage(info.applicationInfo.publicSourceDir, flags, callback, pluginUserId);
                } else {
                    MSDocker.pluginManager().installPackageFromSys(info, pluginUserId, callback);
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
            }
        }
    }


    /**
     * Unregisters the given binder from the plugin manager for the current user; without a binder
     * nothing happens.
     */
    private void removeActivityCallback(Bundle extras) {
        if (extras != null) {
            IBinder hostCallbackBinder = BundleUtils.getBinder(extras, "binder__");
            if (hostCallbackBinder != null) {
                IActivityCallback callback = IActivityCallback.Stub.asInterface(hostCallbackBinder);
                MSDocker.pluginManager().removeActivityCallback(callback, pluginUserId);
            }
        }
    }

    /**
     * Copies every non-empty key from extras into the store, overwriting existing entries with the
     * same key.
     */
    private void setKeyValues(Bundle extras) {
        if (extras != null) {
            Set<String> keyset = extras.keySet();
            if (keyset != null) {
                for (String key : keyset) {
                    if (!TextUtils.isEmpty(key)) {
                        // The store takes no null values: a null value clears the key instead.
                        Object value = extras.get(key);
                        if (value == null) {
                            keyValueStore.remove(key);
                        } else {
                            keyValueStore.put(key, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for an empty key and otherwise a Bundle that stays empty when the key is
     * missing or its value is not Boolean, String or Integer, such as a Long.
     */
    private Bundle getKeyValue(String key) {
        Bundle result = null;
        if (!TextUtils.isEmpty(key)) {
            result = new Bundle();
            Object value = keyValueStore.get(key);
            if (value != null) {
                if (value instanceof Boolean) {
                    result.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                }
            }
        }
        return result;
    }

    /**
     * Looks up every name in the "paras" list, skipping empty, missing and unsupported entries;
     * returns null when extras or the list is absent.
     */
    private Bundle getKeysValues(Bundle extras) {
        if (extras != null) {
            ArrayList<String> keys = extras.getStringArrayList("paras");
            if (keys != null) {
                Bundle result = new Bundle();
                for (String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        Object value = keyValueStore.get(key);
                        if (value != null) {
                            if (value instanceof Boolean) {
                                result.putBoolean(key, (Boolean) value);
                            } else if (value instanceof String) {
                                result.putString(key, (String) value);
                            } else if (value instanceof Integer) {
                                result.putInt(key, (Integer) value);
                            }
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Stands in for the host while the plugin starts: the fallback is fixed at construction, while
     * the delegate can arrive later through launch().
     */
    class ActivityCallbackProxy extends IActivityCallback.Stub {

        private IActivityCallback fallback;

        private IActivityCallback delegate;

        private ActivityCallbackProxy(IActivityCallback callback) {
            fallback = callback;
        }

        public void setDelegate(IActivityCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLaunchActivity() throws RemoteException {
            if (pluginCallback != null) {
                try {
                    Bundle bundle = new Bundle();
                    final Bundle storageInfo = MSDocker.pluginManager().getAppStorageInfo(pluginPkg, pluginUserId);
                    if (storageInfo != null) {
                        long app = storageInfo.getLong("app", 0);
                        long data = storageInfo.getLong("data", 0);
                        long cache = storageInfo.getLong("cache", 0);

                        bundle.putLong("app_storage", app + data + cache);
                        bundle.putLong("app", app);
                        bundle.putLong("data", data);
                        bundle.putLong("cache", cache);
                    }
                    pluginCallback.onLaunchActivity(bundle);
                } catch (Exception e) {
                    Log.e(TAG, "" + e);
                }
            }
        }

        @Override
        public void onActivityCreate() throws RemoteException {

        }

        @Override
        public void onActivityResume() throws RemoteException {

        }

        @Override
        public boolean onActivityDestroy() throws RemoteException {
            return true;
        }

        @Override
        public boolean onActivityFirstFrame(ActivityInfo info) throws RemoteException {
            return true;
        }

        @Override
        public void onApplicationCreate(String pkgName, String appName) throws RemoteException {
            Log.i(TAG, "onApplicationCreate " + pkgName + ", " + appName + ", " + this + ", " + pluginPkg);
            synchronized (PluginHelperProvider.this) {
                if (!TextUtils.isEmpty(pluginPkg)
                        && pluginPkg.equals(pkgName)) {
                    // Set before checking the delegate, so if none is attached yet the flag stays
                    // true for a later launch() to replay.
                    appLaunched = true;
                    launchedPkg = pkgName;
                    launchedAppName = appName;
                    try {
                        Log.i(TAG, "onApplicationCreate " + delegate + ", " + this);
                        if (delegate != null) {
                            delegate.onApplicationCreate(pkgName, appName);
                            // After delivery all launch state is cleared, so one event reaches one
                            // delegate only once.
                            delegate = null;
                            appLaunched = false;
                            callbackProxy = null;
                            activityCallback = null;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "" + e);
                    }
                }

                // InstallCallback reports a failed install with this host package name, which
                // routes the failure here.
                if (getContext().getPackageName().equals(pkgName)) {
                    try {
                        if (fallback != null) {
                            fallback.onApplicationCreate(pkgName, appName);
                            // Cleared after use so the host callback is notified at most once.
                            fallback = null;
                        }
                        if (pluginCallback != null) {
                            Bundle bundle = new Bundle();
                            final Bundle storageInfo = MSDocker.pluginManager().getAppStorageInfo(pluginPkg, pluginUserId);
                            if (storageInfo != null) {
                                long app = storageInfo.getLong("app", 0);
                                long data = storageInfo.getLong("data", 0);
                                long cache = storageInfo.getLong("cache", 0);

                                bundle.putLong("app_storage", app + data + cache);
                                bundle.putLong("app", app);
                                bundle.putLong("data", data);
                                bundle.putLong("cache", cache);
                            }

                            pluginCallback.onApplicationCreate(pkgName, appName, bundle);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "" + e);
                    }
                }
            }
        }

        @Override
        public void onColdLaunch(boolean localFirst, Intent intent, String from,
                                 String to, boolean isPluginMD5) throws RemoteException {

        }
    }

    /**
     * Resumes deferred work once the plugin manager finishes installing, choosing the path by the
     * task's type code.
     */
    private class InstallCallback extends IPackageInstallCallback.Stub {
        private final InstallTask installTask;

        private InstallCallback(InstallTask callback) {
            installTask = callback;
        }

        @Override
        public void onFinished(String message, boolean success) throws RemoteException {
            // Type 0 starts the plugin on success or, on failure, reports creation of the host app
            // so the proxy's fallback is told; type 1 installs the data without looking at
            // success; other types do nothing.
            if (installTask != null) {
                if (installTask.getType() == 0) {
                    LaunchTask task = (LaunchTask) installTask;
                    Log.w(TAG, "onFinished " + message + ", success " + success);
                    if (success) {
                        MSDocker.pluginManager().iniProcessAndApplication(
                                task.pkgName, task.intent, task.callback, task.userId);
                    } else {
                        if (task.callback != null) {
                            task.callback.onApplicationCreate(getContext().getPackageName(),
                                    HostInfo.getAppName());
                        }
                    }
                } else if (installTask.getType() == 1) {
                    DataInstallTask task = (DataInstallTask) installTask;
                    new DataInstaller().install(
                            task.context, task.pkgName, task.userId, task.format,
                            task.tmpFileName, task.fileName, task.fileSize, task.callback);
                }
            }
        }

        /**
         * Install progress and start events are not forwarded.
         */
        @Override
        public void onProgress(String pkgName, int progress) throws RemoteException {
        }

        @Override
        public void onStarted(String pkgName) throws RemoteException {
        }
    }

    /**
     * 空实现的监听Binder
     */
    private class MonitorBinder extends IRemoteMonitor.Stub {

        /**
         * All three events are discarded; the binder exists only so backup and recovery callers
         * receive a live monitor.
         */
        @Override
        public void onEvent(String eventID) throws RemoteException {

        }

        @Override
        public void onProgress2(String pkg, int percent) throws RemoteException {

        }

        @Override
        public void onStateChanged(boolean success, Bundle extras) throws RemoteException {

        }
    }

}
