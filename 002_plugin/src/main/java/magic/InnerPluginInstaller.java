/*
 * Takes an APK the host passes as a file descriptor, copies it to a temporary path, and installs
 * it into the container for a given user. saveApk must run first to fill tmpPath; install and
 * updateToDownloadPlugin then read that path and delete it. Both report through an optional
 * install callback taken from the same Bundle under "binder__".
 */
package magic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.msdocker.MSDocker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs an APK that the host hands over ("apk_fd", a file descriptor) into the container.
 */
public class InnerPluginInstaller {
    public static boolean saveApk(Context context, Bundle data, String tmpPath) {
        ParcelFileDescriptor fd = data.getParcelable("apk_fd");
        if (fd == null) {
            return false;
        }
        // The descriptor's whole stream is copied into tmpPath; any failure, such as an unwritable
        // path, returns false instead of throwing.
        try (InputStream in = new FileInputStream(fd.getFileDescriptor()); OutputStream out = new FileOutputStream(tmpPath)) {
            StreamUtils.copy(in, out);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The descriptor is closed whether the copy succeeds or fails.
            StreamUtils.closeQuietly(fd);
        }
    }

    private static IPackageInstallCallback callback(Bundle data) {
        IBinder binder = BundleUtils.getBinder(data, "binder__");
        // Null when the host sent no binder, which is why the refusal path checks it before
        // calling onFinished.
        return binder == null ? null : IPackageInstallCallback.Stub.asInterface(binder);
    }

    public static void install(Context context, Bundle data, String tmpPath, String pkg, int userId) {
        MSDocker.pluginManager().installPackage(tmpPath, 0, callback(data), userId);
        // The temporary copy is removed once installPackage returns, whatever its outcome.
        new File(tmpPath).delete();
    }

    /**
     * A plugin installed from the phone's copy (type 1) becomes one installed from its own APK
     * (type 2); an APK of another package is refused.
     */
    public static void updateToDownloadPlugin(Context context, Bundle data, String tmpPath, String pkg, int userId) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(tmpPath, 0);
        // An unreadable archive (null info) is refused in the same way as an APK whose package
        // name differs from pkg.
        if (info == null || !info.packageName.equals(pkg)) {
            new File(tmpPath).delete();
            try {
                IPackageInstallCallback callback = callback(data);
                if (callback != null) {
                    callback.onFinished(pkg, false);
                }
            } catch (Exception ignored) {
            }
            return;
        }
        install(context, data, tmpPath, pkg, userId);
    }
}
