// Told by the helper provider when the plugin app launches and its Application is created.
package magic;

import android.os.Bundle;

interface IPluginAppCallback {
    void onLaunchActivity(in Bundle storage);
    void onApplicationCreate(String packageName, String appName, in Bundle storage);
}
