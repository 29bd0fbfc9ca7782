/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package magic;

import android.util.Log;

public class VoiceLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
