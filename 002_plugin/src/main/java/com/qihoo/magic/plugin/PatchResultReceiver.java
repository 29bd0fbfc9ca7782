/*
 * One-shot receiver: on the first broadcast it unregisters itself, then passes the intent's patch
 * path and success flag to the install callback.
 */
package com.qihoo.magic.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;

/**
 * Hands the result of a patch install to the caller's callback, once.
 */
public class PatchResultReceiver extends BroadcastReceiver {
    private final IPackageInstallCallback callback;

    public PatchResultReceiver(IPackageInstallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Unregistering first keeps a second broadcast from reaching this instance. A failure
            // here, such as an already removed receiver, is ignored so the callback still runs.
            context.unregisterReceiver(this);
        } catch (Exception ignored) {
        }
        try {
            // A missing success extra counts as failure. Exceptions thrown by the callback are
            // swallowed.
            callback.onFinished(intent.getStringExtra("patch_path"), intent.getBooleanExtra("success", false));
        } catch (Exception ignored) {
        }
    }
}
