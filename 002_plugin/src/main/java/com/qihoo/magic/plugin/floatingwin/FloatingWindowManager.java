package com.qihoo.magic.plugin.floatingwin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;

/**
 * Creates the one floating view and shows it over the activity in front, in that activity's window.
 */
public class FloatingWindowManager {
    private static final FloatingWindowManager INSTANCE = new FloatingWindowManager();
    private Constructor<? extends BaseFloatingView> constructor;
    private Object[] args;
    private String[] tags;
    private FloatingViewListener listener;
    private BaseFloatingView floatingView;

    public static FloatingWindowManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Constructor<? extends BaseFloatingView> constructor, Object[] args, String leftTag, String rightTag,
                                  String closeTag, String normalTag, String downTag, String leftVoiceTag, String rightVoiceTag) {
        this.constructor = constructor;
        this.args = args;
        this.tags = new String[]{leftTag, rightTag, closeTag, normalTag, downTag, leftVoiceTag, rightVoiceTag};
    }

    public synchronized void setFloatingViewListener(FloatingViewListener listener) {
        this.listener = listener;
        if (floatingView != null) {
            floatingView.setFloatingViewListener(listener);
        }
    }

    public synchronized BaseFloatingView getFloatingView() {
        return floatingView;
    }

    /**
     * Shows the view at the left edge of the activity's window, a third of the way down, creating it
     * the first time.
     */
    public synchronized void show(Activity activity) {
        if (constructor == null) {
            return;
        }
        try {
            if (floatingView == null) {
                floatingView = constructor.newInstance(args);
                floatingView.setViewTag(tags[0], tags[1], tags[2], tags[3], tags[4], tags[5], tags[6]);
                floatingView.setFloatingViewListener(listener);
            }
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (floatingView.getParent() == decor) {
                return;
            }
            if (floatingView.getParent() != null) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            }
            decor.addView(floatingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The height and the nearer edge are known once the window has laid the view out.
            floatingView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (decor.getHeight() == 0) {
                        return;
                    }
                    v.removeOnLayoutChangeListener(this);
                    v.setY(decor.getHeight() / 3f);
                    ((BaseFloatingView) v).showMagnetView(true);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /** Takes the view out of its window; destroy also forgets it, so the next show makes a new one. */
    public synchronized void dismiss(BaseFloatingView view, boolean destroy) {
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (destroy) {
            BaseFloatingView.destroy(view);
            if (view == floatingView) {
                floatingView = null;
            }
        }
    }
}
