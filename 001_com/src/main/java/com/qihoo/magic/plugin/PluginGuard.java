package com.qihoo.magic.plugin;

/**
 * Guard value read by ServiceStringHelper.stopService; it is positive, so the service is stopped.
 */
public class PluginGuard {
    public static int guardValue() {
        return 1;
    }
}
