/*
 * Installs an app package into the plugin container and starts its main activity, with a one-time
 * reinstall from a moved APK copy while a marker file exists in the app's files directory.
 * installAndLaunch picks the path. An installed plugin of install type 2 with the marker present
 * is reinstalled through CacheInstallCallback, and any other installed plugin launches directly. A
 * package not yet in the container is installed from the device's own copy through
 * InstallLaunchCallback. Both callbacks end in launchPlugin, which sets the active preference and
 * hands off to startMainActivity to turn the plugin manager's result code into toasts. The marker
 * is shared state: createUpgradeFlag sets it and only a successful reinstall deletes it.
 */
package magic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.asdfghjkl.R;
import com.morgoo.droidplugin.client.IActivityCallback;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.File;
import java.util.UUID;

public class PluginLauncher {

    private static final String TAG = "ev";

    /**
     * Creates the empty marker only if absent. A creation failure is logged and swallowed, so
     * callers cannot tell whether the flag got set. The file name must match the ones in
     * hasUpgradeFlag and CacheInstallCallback.onFinished.
     */
    public static void createUpgradeFlag(Context context) {
        File flag = new File(context.getFilesDir(), "app_cpu_api_is_changed_flag");
        if (!flag.exists()) {
            try {
                flag.createNewFile();
            } catch (Exception ex) {
                Log.e(TAG, "" + ex);
            }
        }
    }

    public static boolean hasUpgradeFlag(Context context) {
        File flag = new File(context.getFilesDir(), "app_cpu_api_is_changed_flag");
        // Only the file's existence counts; its content is never read.
        return flag.exists();
    }

    /**
     * The flag is one file for all packages. The first install-type-2 plugin launched after it is
     * set clears it once its reinstall succeeds, so later plugins launch without reinstalling.
     */
    public static void installAndLaunch(Context context, String packageName, int userId, boolean installWithApkPath, IActivityCallback activityCallback) {
        // A non-null result means the package is already in the container for this userId. Null
        // sends it down the install-from-device path below.
        PackageInfo info = MSDocker.pluginManager().getPackageInfo(packageName, 0, userId);
        if (info != null) {
            int installType = MSDocker.pluginManager().getInstallType(packageName, userId);
            // Reinstall from a moved copy of the APK when the flag is set for this install type
            if (installType == 2 && hasUpgradeFlag(context)) {
                // A random UUID name in the cache directory, such as "<cache>/<uuid>.apk", keeps
                // each reinstall's copy distinct.
                String apkPath = context.getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID() + ".apk";
                // The APK is moved, not copied, so its original location stays empty until
                // onFinished deletes the copy or moves it back.
                new File(info.applicationInfo.publicSourceDir).renameTo(new File(apkPath));
                IPackageInstallCallback packageInstallCallback = new CacheInstallCallback(context, packageName, userId, apkPath, info.applicationInfo.publicSourceDir, activityCallback);
                // Launching is left to the callback, so nothing else happens here once
                // installPackage is called.
                MSDocker.pluginManager().installPackage(apkPath, 256, packageInstallCallback, userId);
            } else {
                launchPlugin(context, packageName, userId, activityCallback);
            }
        } else {
            try {
                // PackageManager throws NameNotFoundException when the package is not installed on
                // the device. The catch below logs it and nothing is installed or launched.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                IPackageInstallCallback packageInstallCallback = new InstallLaunchCallback(context, packageName, userId, activityCallback);
                // Both branches share the same callback. One installs from the device APK's path
                // with flags 0, and the other passes the whole PackageInfo.
                if (installWithApkPath) {
                    MSDocker.pluginManager().installPackage(packageInfo.applicationInfo.publicSourceDir, 0, packageInstallCallback, userId);
                } else {
                    MSDocker.pluginManager().installPackageFromSys(packageInfo, userId, packageInstallCallback);
                }
            } catch (Exception ex) {
                Log.e(TAG, "" + ex);
            }
        }
    }

    private static void launchPlugin(Context context, String packageName, int userId, IActivityCallback activityCallback) {
        Intent launcherIntent = PackageUtils.getLaunchIntent(context, packageName, userId);
        // With no resolvable launch intent, it returns before the preference is touched, so the
        // active flag is set only when a start is attempted.
        if (launcherIntent == null) {
            return;
        }
        // The flag is written before the start result is known, so a start that fails still leaves
        // it true.
        Pref.getDefaultSharedPreferences().edit().putBoolean(PluginStartUtils.KEY_ACTIVE, true).apply();
        Bundle bundle = new Bundle();
        bundle.putBoolean(MSDocker.EXTRA_APP_CLICK_START, true);
        startMainActivity(context, packageName, userId, launcherIntent, bundle, activityCallback);
    }

    private static void startMainActivity(Context context, String packageName, int userId, Intent launcherIntent, Bundle bundle, IActivityCallback activityCallback) {
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "ERROR: package is empty!");
            return;
        }
        // Result 1 shows the upgrading toast. Result 2 retries once if the package is now
        // installed, otherwise it fails. Results -3, -1 and -2 show the failure toast, and any
        // other value returns with no message. For example, -1 formats the toast with -2, while
        // -3, -2 and a failed 2 use -1.
        int result = MSDocker.pluginManager().startMainActivityByService(launcherIntent, null, -1, bundle, activityCallback, userId);
        if (result == 1) {
            Toast.makeText(context, context.getString(R.string.dopen_upgrading_hit), Toast.LENGTH_LONG).show();
            return;
        } else if (result == 2) {
            if (MSDocker.pluginManager().getPackageInfo(packageName, 0, userId) != null) {
                // This is a single retry; nothing is shown whatever it returns.
                MSDocker.pluginManager().startMainActivityByService(launcherIntent, null, -1, bundle, activityCallback, userId);
                return;
            }
            Log.e(TAG, "ERROR: startLaunch LAUNCH_ACTIVITY_PACKAGE_INSTALLING!");
            Toast.makeText(context, String.format(context.getString(R.string.dopen_start_activity_fail_hit), -1), Toast.LENGTH_LONG).show();
            return;
        } else if (result == -3) {
            Log.e(TAG, "ERROR: startLaunch LAUNCH_ACTIVITY_PACKAGE_NOT_FOUND!");
            Toast.makeText(context, String.format(context.getString(R.string.dopen_start_activity_fail_hit), -1), Toast.LENGTH_LONG).show();
            return;
        } else if (result == -1) {
            Log.e(TAG, "ERROR: startLaunch LAUNCH_ACTIVITY_FAIL!");
            Toast.makeText(context, String.format(context.getString(R.string.dopen_start_activity_fail_hit), -2), Toast.LENGTH_LONG).show();
            return;
        } else if (result == -2) {
            Log.e(TAG, "ERROR: startLaunch LAUNCH_ACTIVITY_UNKNOWN!");
            Toast.makeText(context, String.format(context.getString(R.string.dopen_start_activity_fail_hit), -1), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Holds both the moved copy's path and the original source directory, so onFinished can delete
     * the copy or restore it.
     */
    private static class CacheInstallCallback extends IPackageInstallCallback.Stub {

        private final Context context;
        private final String packageName;
        private final int userId;
        private final String apkPath;
        private final String sourceDir;
        private final IActivityCallback activityCallback;

        private CacheInstallCallback(Context context, String packageName, int userId, String apkPath, String sourceDir, IActivityCallback activityCallback) {
            this.context = context;
            this.packageName = packageName;
            this.userId = userId;
            this.apkPath = apkPath;
            this.sourceDir = sourceDir;
            this.activityCallback = activityCallback;
        }

        /**
         * Start and progress events are ignored; only completion matters.
         */
        @Override
        public void onStarted(String name) {
        }

        @Override
        public void onProgress(String name, int progress) {
        }

        @Override
        public void onFinished(String name, boolean success) {
            // Launches after both outcomes. On success, deleting the flag sends the next launch down
            // the normal path and the moved APK copy is removed; on failure the copy goes back to
            // where the installed app reads it and the flag stays, so the next launch tries again.
            if (success) {
                File upgradeFlag = new File(context.getFilesDir(), "app_cpu_api_is_changed_flag");
                upgradeFlag.delete();
                new File(apkPath).delete();
            } else {
                new File(apkPath).renameTo(new File(sourceDir));
            }
            launchPlugin(context, packageName, userId, activityCallback);
        }
    }

    /**
     * Used for fresh installs from the device. The device APK is never moved, so completion has no
     * files to clean up.
     */
    private static class InstallLaunchCallback extends IPackageInstallCallback.Stub {

        private final Context context;
        private final String packageName;
        private final int userId;
        private final IActivityCallback activityCallback;

        private InstallLaunchCallback(Context context, String packageName, int userId, IActivityCallback activityCallback) {
            this.context = context;
            this.packageName = packageName;
            this.userId = userId;
            this.activityCallback = activityCallback;
        }

        @Override
        public void onStarted(String name) {
        }

        @Override
        public void onProgress(String name, int progress) {
        }

        @Override
        public void onFinished(String name, boolean success) {
            // Runs whether or not the install succeeded, leaving launchPlugin's intent lookup to
            // decide whether anything starts.
            launchPlugin(context, packageName, userId, activityCallback);
        }
    }
}
