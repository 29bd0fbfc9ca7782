/*
 * Holds what a launch waiting on an install needs: the package, the intent to start, a callback
 * and the user. Its type is 0, which marks it as a launch.
 */
package magic;

import android.content.Intent;

import com.morgoo.droidplugin.client.IActivityCallback;

public class LaunchTask extends InstallTask {
    public final String pkgName;
    public final Intent intent;
    public final IActivityCallback callback;
    public final int userId;

    public LaunchTask(String pkgName, Intent intent, IActivityCallback callback, int userId) {
        this.pkgName = pkgName;
        this.intent = intent;
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public int getType() {
        return 0;
    }
}
