package com.qihoo.magic.plugin.floatingwin;

import android.content.Context;

import com.asdfghjkl.R;

/**
 * Description: 悬浮窗View
 */
public class MagicFloatingView extends FloatingBaseView{

    public static String TAG_IV_NORMAL_MAGNET = "iv_normal_magnet";
    public static String TAG_IV_RIGHT_MAGNET = "iv_right_magnet";
    public static String TAG_IV_LEFT_MAGNET = "iv_left_magnet";
    public static String TAG_LL_RIGHT_MAGNET_VOICE_CHANGE = "ll_right_magnet_voice_change";
    public static String TAG_LL_LEFT_MAGNET_VOICE_CHANGE = "ll_left_magnet_voice_change";
    public static String TAG_IV_CLOSE_MAGNET = "iv_close_magnet";
    public static String TAG_IV_DOWN_MAGNET = "iv_down_magnet";

    public MagicFloatingView(Context context) {
        // The layout id travels in the int argument that the other constructor names
        // matchParentMode.
        this(context, R.layout.floating_view);
    }

    public MagicFloatingView(Context context, int matchParentMode){
        // The base gets null as its second argument; the layout is then inflated with this view as
        // its root.
        super(context, null);
        inflate(context, matchParentMode, this);
    }
}
