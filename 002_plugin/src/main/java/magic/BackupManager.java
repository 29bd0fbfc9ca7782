/*
 * Backup lists every file under the data folder, copies each one to the same relative path,
 * reports percent progress, and ends with onStateChanged carrying the backup path. Recover deletes
 * the data folder only when a backup folder exists, copies the backup back with no progress
 * reports, and answers the callback with the package name. Both go through copyTree. It raises a
 * static counter that isRunning reads across all instances, and it checks this instance's cancel
 * state before each file.
 */
package magic;

import android.content.Context;
import android.os.Bundle;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.msdocker.PluginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the plugin's data in the container out to a folder ("path", by default
 * cache/backup/<pkg>_<user>) and back; recover replaces the data folder with the backup.
 * setState(STATE_CANCEL) stops a copy between two files.
 */
public class BackupManager {
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_CANCEL = 1;
    /**
     * Number of copyTree calls in progress across all instances. It is raised after the file list
     * is built and lowered in finally.
     */
    private static volatile int sRunning;
    /**
     * Kept per instance and never reset here. Once cancelled, any later copy of a non-empty folder
     * by the same instance returns false at its first file.
     */
    private volatile int state = STATE_DEFAULT;

    static boolean isRunning() {
        return sRunning > 0;
    }

    public void setState(int state) {
        this.state = state;
    }

    private static File backupDir(Context context, Bundle extras, String pkg, int userId) {
        String path = extras.getString("path");
        // Example: package com.a and user 0 with no path give <cache>/backup/com.a_0.
        return path != null ? new File(path) : new File(context.getCacheDir(), "backup/" + pkg + "_" + userId);
    }

    public void backup(Context context, Bundle extras, String pkg, int userId, IRemoteMonitor monitor) {
        File dest = backupDir(context, extras, pkg, userId);
        boolean ok = copyTree(PluginManager.getAppDataDir(context, pkg, userId), dest, pkg, monitor);
        try {
            Bundle result = new Bundle();
            result.putString("path", dest.getAbsolutePath());
            monitor.onStateChanged(ok, result);
        } catch (Exception ignored) {
        }
    }

    public void recover(Context context, Bundle extras, String pkg, int userId, IPackageInstallCallback callback) {
        File data = PluginManager.getAppDataDir(context, pkg, userId);
        File backup = backupDir(context, extras, pkg, userId);
        // With no backup folder the data is left in place, and copyTree then fails on the missing
        // source.
        if (backup.isDirectory()) {
            CompatHelper.delete(data);
        }
        boolean ok = copyTree(backup, data, pkg, null);
        try {
            callback.onFinished(pkg, ok);
        } catch (Exception ignored) {
        }
    }

    /** A missing source, or one that is not a folder, is a failure. */
    private boolean copyTree(File from, File to, String pkg, IRemoteMonitor monitor) {
        if (!from.isDirectory()) {
            return false;
        }
        List<File> files = new ArrayList<>();
        list(from, files);
        sRunning++;
        try {
            for (int i = 0; i < files.size(); i++) {
                if (state == STATE_CANCEL) {
                    return false;
                }
                File src = files.get(i);
                // Path relative to the source root: with from=/d/ and src=/d/a/b.txt this is
                // a/b.txt, placed under to.
                File dst = new File(to, from.toURI().relativize(src.toURI()).getPath());
                dst.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                    StreamUtils.copy(in, out);
                }
                if (monitor != null) {
                    // Percent done by file count, not by size. After the 3rd of 8 files: 3*100/8 =
                    // 37.
                    monitor.onProgress2(pkg, (i + 1) * 100 / files.size());
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            sRunning--;
        }
    }

    /**
     * Collects files depth-first. Folders themselves are not added, so empty folders are not
     * copied, and an unlistable folder adds nothing.
     */
    private static void list(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    list(child, out);
                } else {
                    out.add(child);
                }
            }
        }
    }
}
