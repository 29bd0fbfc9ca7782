// Stand-in for the container engine's install callback.
package com.morgoo.droidplugin.pm;

interface IPackageInstallCallback {
    void onStarted(String packageName);
    void onProgress(String packageName, int progress);
    void onFinished(String packageName, boolean success);
}
