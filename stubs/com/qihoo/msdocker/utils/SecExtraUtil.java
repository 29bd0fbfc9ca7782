/*
 * Stand-in for the container engine's safe extra reader: a bad parcel gives the default value
 * instead of throwing.
 */
package com.qihoo.msdocker.utils;

import android.content.Intent;
import android.os.Parcelable;

public class SecExtraUtil {
    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        try {
            return intent == null ? defaultValue : intent.getBooleanExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getStringExtra(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getStringExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static Parcelable getParcelableExtra(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getParcelableExtra(key);
        } catch (Exception e) {
            return null;
        }
    }
}
