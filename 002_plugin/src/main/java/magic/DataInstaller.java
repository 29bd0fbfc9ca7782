package magic;

import android.content.Context;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.msdocker.PluginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a data archive sent by the host (a zip at tmpFileName of fileSize bytes) into the
 * plugin's data folder in the container; format empties the folder first. A file that is not a
 * zip fails before anything is deleted.
 */
public class DataInstaller {
    public void install(Context context, String pkg, int userId, boolean format, String tmpFileName, String fileName,
                        long fileSize, IPackageInstallCallback callback) {
        boolean ok = false;
        File tmp = tmpFileName == null ? null : new File(tmpFileName);
        if (tmp != null && tmp.isFile() && tmp.length() == fileSize) {
            if (isZip(tmp)) {
                File data = PluginManager.getAppDataDir(context, pkg, userId);
                if (format) {
                    CompatHelper.delete(data);
                }
                ok = unzip(tmp, data);
            }
            tmp.delete();
        }
        try {
            if (callback != null) {
                callback.onFinished(fileName, ok);
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean isZip(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean unzip(File zip, File dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String root = dir.getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    StreamUtils.copy(in, os);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
