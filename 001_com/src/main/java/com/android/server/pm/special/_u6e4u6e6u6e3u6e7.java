package com.android.server.pm.special;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e4u6e6u6e3u6e7 {
    public static int ۦۣۤۤ = 0;
}
