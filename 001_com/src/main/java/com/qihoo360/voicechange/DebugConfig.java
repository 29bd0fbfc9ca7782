package com.qihoo360.voicechange;

/**
 * Debug switches of the voice pipeline, all off. A force value of 1 forces yes, -1 forces no.
 */
public class DebugConfig {
    public static int DEBUG_FORCE_isUserStatusSupport = 0;
    public static boolean DEBUG_TEST = false;
    public static int DEBUG_FORCE_isSupport = 0;
    public static boolean DEBUG_FORCE_INIT_RESAMPLE_FALSE = false;
    public static boolean DEBUG_PUT_ORI_PCM_TO_CACHE = false;
}
