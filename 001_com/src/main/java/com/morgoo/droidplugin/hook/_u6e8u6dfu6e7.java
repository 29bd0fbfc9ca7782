package com.morgoo.droidplugin.hook;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e8u6dfu6e7 {
    public static int _ۤۢۢۧ = 0;

    public static int _ۣۡ۠ۥ() {
        return 0;
    }
}
