package android.content.pm;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6dfu6e3u6e2u6e7u6e8 {
    public static int _ۢۦۡۡ = 0;
}
