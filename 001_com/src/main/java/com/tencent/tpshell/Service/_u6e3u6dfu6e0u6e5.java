package com.tencent.tpshell.Service;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e3u6dfu6e0u6e5 {
    public static int _ۣۢۧۤ = 0;
}
