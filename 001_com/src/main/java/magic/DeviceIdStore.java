/*
 * Stores three device ids, IMEI, OAID and Android id, as strings under their own keys in the
 * "device_ids" preferences, with one setter and one getter each. A getter gives null for an id
 * that was never set, and getImei ignores the context it is passed.
 */
package magic;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * The device ids the host hands over (IMEI, OAID, Android id), kept for the container.
 */
public class DeviceIdStore {
    private static SharedPreferences prefs() {
        return Pref.getSharedPreferences("device_ids");
    }

    public static String getImei(Context context) {
        return prefs().getString("imei", null);
    }

    public static String getOaid() {
        return prefs().getString("oaid", null);
    }

    public static String getAndroidId() {
        return prefs().getString("android_id", null);
    }

    public static void setImei(String imei) {
        prefs().edit().putString("imei", imei).apply();
    }

    public static void setOaid(String oaid) {
        prefs().edit().putString("oaid", oaid).apply();
    }

    public static void setAndroidId(String androidId) {
        prefs().edit().putString("android_id", androidId).apply();
    }
}
