/*
 * Stand-in for the container engine's fix for Android 8.0, which refuses a translucent activity
 * with a fixed orientation: there the orientation is cleared before the activity is created.
 */
package com.morgoo.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import java.lang.reflect.Field;

public class FixOTranslucentOrientation {
    public static void fix(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info != null && activity.getWindow().isFloating()) {
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception ignored) {
        }
    }
}
