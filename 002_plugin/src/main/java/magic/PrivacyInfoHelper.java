package magic;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * What the host is told about an app's privacy state: marked risky, and a fake location set.
 */
public class PrivacyInfoHelper {
    public static Bundle getPrivacyInfo(Context context, String pkg, int userId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_risky_app", Pref.getSharedPreferences("privacy_info").getBoolean(pkg + "_" + userId, false));
        bundle.putBoolean("has_fake_location", MSDocker.pluginManager() != null
                && MSDocker.pluginManager().getFakeLocation(pkg, userId) != null);
        return bundle;
    }

    public static void markRiskyApp(Context context, String pkg, int userId, boolean risky) {
        Pref.getSharedPreferences("privacy_info").edit().putBoolean(pkg + "_" + userId, risky).apply();
    }
}
