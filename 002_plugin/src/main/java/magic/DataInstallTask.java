/*
 * Holds the values of one data-install request as public final fields, set once in the constructor
 * and not changed afterwards. It holds the target package and user, the callback to answer, the
 * format flag, and the temporary file with its expected size and reported name.
 */
package magic;

import android.content.Context;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;

public class DataInstallTask extends InstallTask {
    public final Context context;
    public final String pkgName;
    public final int userId;
    public final IPackageInstallCallback callback;
    public final boolean format;
    public final String tmpFileName;
    public final long fileSize;
    public final String fileName;

    public DataInstallTask(Context context, String pkgName, int userId, IPackageInstallCallback callback, boolean format,
                           String tmpFileName, long fileSize, String fileName) {
        this.context = context;
        this.pkgName = pkgName;
        this.userId = userId;
        this.callback = callback;
        this.format = format;
        this.tmpFileName = tmpFileName;
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

    @Override
    public int getType() {
        // The same type code, 1, for every instance of this task.
        return 1;
    }
}
