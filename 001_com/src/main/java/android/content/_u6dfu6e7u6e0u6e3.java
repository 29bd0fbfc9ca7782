package android.content;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class _u6dfu6e7u6e0u6e3 {
    public static int _۟ۢۢۧۧ() {
        return 0;
    }
}
