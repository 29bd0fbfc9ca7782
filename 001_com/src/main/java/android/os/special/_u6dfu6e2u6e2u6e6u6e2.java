package android.os.special;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6dfu6e2u6e2u6e6u6e2 {
    public static int _ۡ۠ۥ۟ = 0;
}
