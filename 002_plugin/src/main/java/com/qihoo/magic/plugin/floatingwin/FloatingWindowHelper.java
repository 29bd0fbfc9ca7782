package com.qihoo.magic.plugin.floatingwin;

import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import ck.cpp.R;

import magic.FloatingAdData;

/**
 * Moves the floating window along with the activity in front and puts ads into it.
 */
public class FloatingWindowHelper {
    private static final FloatingWindowHelper INSTANCE = new FloatingWindowHelper();

    public static FloatingWindowHelper getInstance() {
        return INSTANCE;
    }

    /** from is 0 for the container's hook and 1 for the app's lifecycle callbacks. */
    public void onActivityShown(Activity activity, int from) {
        FloatingWindowManager.getInstance().show(activity);
    }

    /** The view leaves an activity's window when that activity is destroyed. */
    public void onActivityDestroyed(Activity activity, Application application) {
        BaseFloatingView view = FloatingWindowManager.getInstance().getFloatingView();
        if (view != null && view.getParent() == activity.getWindow().getDecorView()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Slot 0 is the ad shown on the normal image, slot 1 the download ad; an ad that does not
     * parse with status 0 is not shown.
     */
    public void updateAdView(final int slot, String adData) {
        final FloatingAdData ad = new FloatingAdData();
        ad.parse(adData);
        if (ad.getStatus() != 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseFloatingView view = FloatingWindowManager.getInstance().getFloatingView();
                if (view == null) {
                    return;
                }
                if (slot == 0) {
                    view.setNormalView(BitmapFactory.decodeResource(view.getResources(), R.drawable.floating_win_normal), true);
                } else {
                    view.setDownView(BitmapFactory.decodeResource(view.getResources(), R.drawable.floating_win_download));
                }
            }
        });
    }
}
