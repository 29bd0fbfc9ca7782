package magic;

import android.content.Context;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.msdocker.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
            // A file that does not open as a zip fails here, before the folder is emptied.
            try (ZipFile zip = new ZipFile(tmp)) {
                File data = PluginManager.getAppDataDir(context, pkg, userId);
                if (format) {
                    CompatHelper.delete(data);
                }
                ok = unzip(zip, data);
            } catch (Exception ignored) {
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

    private static boolean unzip(ZipFile zip, File dir) {
        try {
            String root = dir.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    StreamUtils.copy(in, os);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
