/*
 * Stand-in for the container engine's plugin manager (the real engine is not rebuilt). It keeps the
 * installed packages, their install types, alive state and fake locations per package and user for
 * the life of the process, copies installed APKs into its own folder, and "starts" an app by
 * creating its Application here, firing the stub-injector hooks and reporting through
 * IActivityCallback.
 */
package com.qihoo.msdocker;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.morgoo.droidplugin.client.DockerDeviceInfo;
import com.morgoo.droidplugin.client.IActivityCallback;
import com.morgoo.droidplugin.hook.handle.PluginInstrumentation;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.morgoo.droidplugin.pm.location.FakeLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
    public static final int INSTALL_TYPE_SYS = 1;
    public static final int INSTALL_TYPE_APK = 2;
    public static final int START_OK = 0;
    public static final int START_INSTALLING = 2;
    public static final int START_FAIL = -1;
    public static final int START_NOT_FOUND = -3;

    private final Application application;
    private final Map<String, PackageInfo> packages = new ConcurrentHashMap<>();
    private final Map<String, Integer> installTypes = new ConcurrentHashMap<>();
    private final Map<String, FakeLocation> locations = new ConcurrentHashMap<>();
    private final Set<String> alive = ConcurrentHashMap.newKeySet();
    private final Set<String> installing = ConcurrentHashMap.newKeySet();
    private final Set<IBinder> callbacks = ConcurrentHashMap.newKeySet();
    private ComponentName shortcutProxy;

    PluginManager(Application application) {
        this.application = application;
    }

    private static String key(String pkg, int userId) {
        return pkg + "#" + userId;
    }

    /** The folder that holds a package's data in the container. */
    public static File getAppDataDir(Context context, String pkg, int userId) {
        return new File(context.getFilesDir(), "docker/data/" + userId + "/" + pkg);
    }

    public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        return pkg == null ? null : packages.get(key(pkg, userId));
    }

    /** 1 installed from the system copy, 2 from an APK file, 0 not installed. */
    public int getInstallType(String pkg, int userId) {
        Integer type = pkg == null ? null : installTypes.get(key(pkg, userId));
        return type == null ? 0 : type;
    }

    public void installPackageFromSys(PackageInfo info, int userId, IPackageInstallCallback callback) {
        String pkg = info == null ? null : info.packageName;
        try {
            if (callback != null) {
                callback.onStarted(pkg);
            }
            boolean ok = pkg != null;
            if (ok) {
                packages.put(key(pkg, userId), info);
                installTypes.put(key(pkg, userId), INSTALL_TYPE_SYS);
                getAppDataDir(application, pkg, userId).mkdirs();
            }
            if (callback != null) {
                callback.onFinished(pkg, ok);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Copies the APK into the container, reads its package from it, then reports the outcome. */
    public void installPackage(String apkPath, int flags, IPackageInstallCallback callback, int userId) {
        PackageInfo info = apkPath == null || apkPath.isEmpty() ? null
                : copyOf(application.getPackageManager().getPackageArchiveInfo(apkPath, 0));
        String pkg = info == null ? null : info.packageName;
        try {
            if (callback != null) {
                callback.onStarted(pkg);
            }
            boolean ok = false;
            if (pkg != null) {
                installing.add(key(pkg, userId));
                File dest = new File(application.getFilesDir(), "docker/app/" + pkg + "/base.apk");
                dest.getParentFile().mkdirs();
                ok = copy(new File(apkPath), dest);
                if (ok) {
                    if (info.applicationInfo == null) {
                        info.applicationInfo = new android.content.pm.ApplicationInfo();
                    }
                    info.applicationInfo.packageName = pkg;
                    info.applicationInfo.sourceDir = dest.getAbsolutePath();
                    info.applicationInfo.publicSourceDir = dest.getAbsolutePath();
                    packages.put(key(pkg, userId), info);
                    installTypes.put(key(pkg, userId), INSTALL_TYPE_APK);
                    getAppDataDir(application, pkg, userId).mkdirs();
                }
                installing.remove(key(pkg, userId));
                if (callback != null) {
                    callback.onProgress(pkg, 100);
                }
            }
            if (callback != null) {
                callback.onFinished(pkg, ok);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** The container keeps its own record, apart from the one the phone's package manager holds. */
    private static PackageInfo copyOf(PackageInfo archived) {
        if (archived == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            archived.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return PackageInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts the app behind the launch intent in the container. The result codes are 0 started,
     * 2 installing, -3 not installed and -1 failed.
     */
    public int startMainActivityByService(Intent intent, Bundle options, int requestCode, Bundle extras, IActivityCallback callback, int userId) {
        String pkg = intent == null ? null : intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (pkg == null) {
            return START_FAIL;
        }
        if (installing.contains(key(pkg, userId))) {
            return START_INSTALLING;
        }
        PackageInfo info = getPackageInfo(pkg, 0, userId);
        if (info == null) {
            return START_NOT_FOUND;
        }
        if (callback != null) {
            callbacks.add(callback.asBinder());
        }
        try {
            boolean cold = !alive.contains(key(pkg, userId));
            if (callback != null) {
                callback.onLaunchActivity();
            }
            if (cold) {
                startProcess(info, userId, callback);
            }
            Intent start = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                start.putExtras(extras);
            }
            application.startActivity(start);
            if (callback != null && callbacks.contains(callback.asBinder())) {
                ActivityInfo activityInfo = new ActivityInfo();
                activityInfo.packageName = pkg;
                activityInfo.name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
                callback.onColdLaunch(cold, intent, pkg, activityInfo.name, false);
                callback.onActivityCreate();
                callback.onActivityResume();
                callback.onActivityFirstFrame(activityInfo);
            }
            return START_OK;
        } catch (Exception e) {
            return START_FAIL;
        }
    }

    /** Creates the process and the Application of an installed app, without an activity. */
    public void iniProcessAndApplication(String pkg, Intent intent, IActivityCallback callback, int userId) {
        PackageInfo info = getPackageInfo(pkg, 0, userId);
        if (info == null) {
            return;
        }
        if (callback != null) {
            callbacks.add(callback.asBinder());
        }
        try {
            startProcess(info, userId, callback);
        } catch (RemoteException ignored) {
        }
    }

    /**
     * The container process's own Application reports first, then the app's Application is made
     * with the app's package context, around the stub-injector hooks.
     */
    private void startProcess(PackageInfo info, int userId, IActivityCallback callback) throws RemoteException {
        String pkg = info.packageName;
        alive.add(key(pkg, userId));
        if (callback != null) {
            callback.onApplicationCreate(application.getPackageName(), application.getClass().getName());
        }
        Context base;
        try {
            base = application.createPackageContext(pkg, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            base = application.getBaseContext();
        }
        PluginApplication app = new PluginApplication(base);
        PluginInstrumentation.StubInjector injector = PluginInstrumentation.getStubInjector();
        if (injector != null) {
            injector.onPreNewApplication(application.getClassLoader(), pkg, app, userId);
        }
        app.onCreate();
        if (injector != null) {
            injector.onPostApplicationOnCreate(app, userId);
        }
        String className = info.applicationInfo != null && info.applicationInfo.className != null
                ? info.applicationInfo.className : Application.class.getName();
        if (callback != null && callbacks.contains(callback.asBinder())) {
            callback.onApplicationCreate(pkg, className);
        }
    }

    private static class PluginApplication extends Application {
        PluginApplication(Context base) {
            attachBaseContext(base);
        }
    }

    public boolean isAppAlive(Intent intent, int userId) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        return pkg != null && alive.contains(key(pkg, userId));
    }

    public void forceKillApps(String pkg, int userId) {
        alive.remove(key(pkg, userId));
    }

    public void removeActivityCallback(IActivityCallback callback, int userId) {
        if (callback != null) {
            callbacks.remove(callback.asBinder());
        }
    }

    public boolean isCoreServiceStarted() {
        return true;
    }

    public void setShortcutProxy(ComponentName component) {
        shortcutProxy = component;
    }

    public FakeLocation getFakeLocation(String pkg, int userId) {
        return pkg == null ? null : locations.get(key(pkg, userId));
    }

    public void setFakeLocation(String pkg, int userId, FakeLocation location) {
        if (pkg != null && location != null) {
            locations.put(key(pkg, userId), location);
        }
    }

    public void deleteFakeLocation(String pkg, int userId) {
        if (pkg != null) {
            locations.remove(key(pkg, userId));
        }
    }

    /**
     * The device the app sees: the key=value lines of files/Docker_ini_<userId>, while multiple
     * devices are enabled; null otherwise.
     */
    public DockerDeviceInfo getFakeDeviceInfo(String pkg, int userId) {
        File ini = new File(application.getFilesDir(), "Docker_ini_" + userId);
        if (!MSDocker.isMultipleDeviceEnabled || MSDocker.multipleDeviceEnabledLevel <= 0 || !ini.exists()) {
            return null;
        }
        DockerDeviceInfo info = new DockerDeviceInfo();
        try (BufferedReader reader = new BufferedReader(new FileReader(ini))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return info;
    }

    /** Sizes in bytes, measured on disk: "app" the APK, "data" the data folder, "cache" its cache. */
    public Bundle getAppStorageInfo(String pkg, int userId) {
        PackageInfo info = getPackageInfo(pkg, 0, userId);
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        String apk = info.applicationInfo == null ? null : info.applicationInfo.sourceDir;
        bundle.putLong("app", apk == null ? 0 : new File(apk).length());
        File data = getAppDataDir(application, pkg, userId);
        File cache = new File(data, "cache");
        long cacheSize = size(cache);
        bundle.putLong("data", size(data) - cacheSize);
        bundle.putLong("cache", cacheSize);
        return bundle;
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
