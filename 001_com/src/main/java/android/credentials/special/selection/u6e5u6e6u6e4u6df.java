package android.credentials.special.selection;

/**
 * Guard value read by the helpers in com.qihoo.magic.plugin.floatingwin, com.qihoo360.breakpad and
 * com.qihoo360.voicechange; its value lets each guarded call be made.
 */
public class u6e5u6e6u6e4u6df {
    public static int _۠ۥ۠ۧ = 0;
}
