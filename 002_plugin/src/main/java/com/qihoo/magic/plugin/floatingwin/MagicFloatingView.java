/*
 * Concrete floating view that inflates a layout, R.layout.floating_view by default, into itself.
 * Its public tag strings line up one-to-one with the parameters of the base class's setViewTag.
 */
package com.qihoo.magic.plugin.floatingwin;

import android.content.Context;

import ck.cpp.R;

public class MagicFloatingView extends BaseFloatingView {

    public static String TAG_IV_LEFT_MAGNET = "iv_left_magnet";
    public static String TAG_IV_RIGHT_MAGNET = "iv_right_magnet";
    public static String TAG_IV_CLOSE_MAGNET = "iv_close_magnet";
    public static String TAG_IV_NORMAL_MAGNET = "iv_normal_magnet";
    public static String TAG_IV_DOWN_MAGNET = "iv_down_magnet";
    public static String TAG_LL_LEFT_MAGNET_VOICE_CHANGE = "ll_left_magnet_voice_change";
    public static String TAG_LL_RIGHT_MAGNET_VOICE_CHANGE = "ll_right_magnet_voice_change";

    public MagicFloatingView(Context context) {
        this(context, R.layout.floating_view);
    }

    public MagicFloatingView(Context context, int rootViewLayout) {
        super(context, null);
        // Tagged children exist only after this call, once the base constructor has already run.
        inflate(context, rootViewLayout, this);
    }
}
