package com.qihoo.magic.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A screen run inside a host Activity (see PluginHostActivity), which hands it every lifecycle
 * call.
 */
public class PluginActivityBase {
    protected final Activity activity;
    /** When the cold launch started, sent to the host with the launch request. */
    protected long coldLaunchStartTime;

    public PluginActivityBase(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
        activity.setIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Called after the host Activity has finished. */
    public void onFinish() {
    }

    public void finishHost() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishLaunch() {
        finishHost();
    }

    public boolean isHostFinishing() {
        return activity.isFinishing();
    }

    /** The launch is still shown to the user: the screen is in front and not finishing. */
    public boolean isLaunchValid() {
        return !activity.isFinishing() && activity.hasWindowFocus();
    }

    public Intent getIntent() {
        return activity.getIntent();
    }

    public Intent getLaunchIntent() {
        return getIntent();
    }

    public void setResult(int resultCode, Intent data) {
        activity.setResult(resultCode, data);
    }

    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    public String getString(int id) {
        return activity.getString(id);
    }

    public String getString(int id, Object... args) {
        return activity.getString(id, args);
    }

    public String formatString(int id, Object... args) {
        return getString(id, args);
    }
}
