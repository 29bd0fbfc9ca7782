/*
 * Stand-in for the shared-preference library: the application's own SharedPreferences.
 */
package com.qihoo360.mobilesafe.ipcpref;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
    public static SharedPreferences getDefaultSharedPreferences() {
        Context context = ActivityThread.currentApplication();
        return getSharedPreferences(context.getPackageName() + "_preferences");
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return ActivityThread.currentApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
