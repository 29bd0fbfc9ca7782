package com.android.server.credentials.special;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e1u6e7u6e2u6e0 {
    public static int _ۣۥ۠۠() {
        return 0;
    }
}
