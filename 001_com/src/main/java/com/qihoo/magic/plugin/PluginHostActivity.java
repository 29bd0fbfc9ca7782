/*
 * Forwards the Activity callbacks it overrides to one screen object, which a subclass builds in
 * createScreen. The screen exists only from onCreate on, after the platform's own onCreate has
 * run. finish tells the screen only after the platform finish has run.
 */
package com.qihoo.magic.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An Activity that creates its screen with itself and hands it every lifecycle call.
 */
public abstract class PluginHostActivity extends Activity {
    private PluginActivityBase screen;

    protected abstract PluginActivityBase createScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = createScreen();
        screen.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        screen.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        screen.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        screen.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        super.finish();
        // finish may run before onCreate has built the screen, so the screen is checked for null
        // here, unlike in the other callbacks.
        if (screen != null) {
            screen.onFinish();
        }
    }
}
