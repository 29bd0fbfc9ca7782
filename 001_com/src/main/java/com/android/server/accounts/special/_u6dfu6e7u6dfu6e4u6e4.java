package com.android.server.accounts.special;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6dfu6e7u6dfu6e4u6e4 {
    public static int _ۤ۟ۡۥ() {
        return -1;
    }
}
