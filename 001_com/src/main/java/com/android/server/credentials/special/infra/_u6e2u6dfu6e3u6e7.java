package com.android.server.credentials.special.infra;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e2u6dfu6e3u6e7 {
    public static int _ۧۥۤۤ = 0;
}
