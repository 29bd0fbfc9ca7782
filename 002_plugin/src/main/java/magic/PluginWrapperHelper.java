package magic;

import android.content.Context;
import android.util.Log;

public class PluginWrapperHelper {
    /** Called as an app's Application is attached in the container. */
    public static void onAppAttached(Context context) {
        Log.i("PluginWrapperHelper", "attached " + context.getPackageName());
    }
}
