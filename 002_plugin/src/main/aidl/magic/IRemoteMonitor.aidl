// Progress and state of a provider task (backup, floating-window ads) reported to its caller.
package magic;

import android.os.Bundle;

interface IRemoteMonitor {
    void onEvent(String eventId);
    void onProgress2(String packageName, int percent);
    void onStateChanged(boolean succeeded, in Bundle extras);
}
