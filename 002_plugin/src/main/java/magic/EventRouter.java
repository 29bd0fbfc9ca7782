package magic;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Reads and writes the key-value store of the helper provider (content://<package>.dkplugin_helper),
 * which the main and plugin processes share.
 */
public class EventRouter {
    private static Bundle call(Context context, String method, String arg, Bundle extras) {
        try {
            return context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + ".dkplugin_helper"),
                    method, arg, extras);
        } catch (Exception e) {
            return null;
        }
    }

    public static void sendEvent(Context context, Bundle data) {
        call(context, "set_key_value", null, data);
    }

    public static Bundle getData(Context context, ArrayList<String> keys) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("paras", keys);
        return call(context, "get_keys_values", null, extras);
    }

    /** Sent on to the report host through the provider's set_report_value. */
    public static void reportEvent(Context context, String eventId, String value) {
        Bundle extras = new Bundle();
        extras.putString("event_id", eventId);
        extras.putString("value", value);
        call(context, "set_report_value", null, extras);
    }
}
