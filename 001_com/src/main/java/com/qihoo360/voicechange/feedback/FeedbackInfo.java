package com.qihoo360.voicechange.feedback;

import android.os.Build;

public class FeedbackInfo {
    /** The device facts that go with a voice problem report. */
    public static String collect() {
        return "model:" + Build.MODEL + ", sdk:" + Build.VERSION.SDK_INT + ", abi:" + Build.SUPPORTED_ABIS[0];
    }
}
