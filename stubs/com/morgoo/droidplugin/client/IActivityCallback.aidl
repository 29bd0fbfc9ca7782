// Stand-in for the container engine's launch callback: the events a started app reports.
package com.morgoo.droidplugin.client;

import android.content.Intent;
import android.content.pm.ActivityInfo;

interface IActivityCallback {
    void onLaunchActivity();
    void onColdLaunch(boolean coldLaunch, in Intent intent, String packageName, String className, boolean isFullScreen);
    void onApplicationCreate(String packageName, String className);
    void onActivityCreate();
    void onActivityResume();
    boolean onActivityFirstFrame(in ActivityInfo info);
    boolean onActivityDestroy();
}
