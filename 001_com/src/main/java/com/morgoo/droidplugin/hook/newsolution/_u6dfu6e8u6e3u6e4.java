package com.morgoo.droidplugin.hook.newsolution;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6dfu6e8u6e3u6e4 {
    public static int _ۣ۟ۢ۠ۡ = 0;
}
