package com.tencent.tinker.loader.hotplug.handler;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e7u6e4u6e2u6e8 {
    public static int _ۡۥۧ۟ = 0;
}
