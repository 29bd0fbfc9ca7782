package com.tencent.tinker.loader.shareutil;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e7u6e6u6e2u6e2 {
    public static int _ۧۢۨۧ() {
        return -1;
    }
}
