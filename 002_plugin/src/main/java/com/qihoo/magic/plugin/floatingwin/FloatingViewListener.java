package com.qihoo.magic.plugin.floatingwin;

import android.view.View;

public interface FloatingViewListener {
    /** child is the tagged view that was clicked. */
    void onFloatingViewClick(BaseFloatingView view, View child);
}
