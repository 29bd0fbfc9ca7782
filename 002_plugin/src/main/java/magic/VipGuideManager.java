/*
 * Starts the host app's membership guide screen from the container's application context through
 * one shared instance. The intent is limited to the host package; when nothing there handles the
 * action, the start throws and the exception is ignored.
 */
package magic;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.magic.plugin.DockerApplication;

public class VipGuideManager {
    private static final VipGuideManager INSTANCE = new VipGuideManager();

    public static VipGuideManager getInstance() {
        return INSTANCE;
    }

    /** Opens the host's membership guide with the caller's extras. */
    public void showGuide(Bundle extras) {
        Intent intent = new Intent("com.qihoo.magic.action.vip_guide");
        intent.setPackage("com.qihoo.magic");
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK is needed because the start comes from an application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            DockerApplication.getAppContext().startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
