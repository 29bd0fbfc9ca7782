package android.support.annotation;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6e0u6e4u6e1u6e0 {
    public static int ۦ۟ۤۦ() {
        return 0;
    }
}
