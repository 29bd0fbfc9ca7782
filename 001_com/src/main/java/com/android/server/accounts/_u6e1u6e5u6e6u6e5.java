package com.android.server.accounts;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e1u6e5u6e6u6e5 {
    public static int _ۣۧۡۢ() {
        return 1;
    }
}
