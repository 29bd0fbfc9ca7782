/*
 * Draggable floating button that lives inside a parent ViewGroup: a drag moves it, and on release
 * a quick tap is sent as a click on the tagged child under the finger while a longer touch slides
 * it to the nearer side edge. showMagnetView switches the visible children between three modes
 * (voice-change panel, side magnet, or normal/ad image). It resizes the tagged root and calls
 * updateSize before choosing a side, so edge targets use the new width. MoveAnimator runs the edge
 * slide on the main looper. A static list of weak references to each instance lets closeAd clear
 * ad flags on every live view, and destroy removes one instance from that list.
 */
package com.qihoo.magic.plugin.floatingwin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ck.cpp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import magic.DisplayUtils;

/**
 * 悬浮窗的基类，负责对悬浮窗的具体展示
 */

public class BaseFloatingView extends FrameLayout {
    /**
     * Registry of every constructed instance, filled in init and guarded by synchronizing on the
     * list itself. Weak references let a view be collected even if destroy is never called; a
     * cleared entry stays in the list until destroy removes it.
     */
    private static List<WeakReference<BaseFloatingView>> sWeakObjs = new ArrayList<>();
    /**
     * Milliseconds between ACTION_DOWN and ACTION_UP below which the gesture counts as a click;
     * see isOnClickEvent.
     */
    private static final int TOUCH_TIME_THRESHOLD = 150;
    public static final int MARGIN_EDGE = 0;
    /**
     * Fixed tags of the root container and the voice-change subviews, looked up directly rather
     * than configured through setViewTag.
     */
    private static final String FLOAT_WIN_ROOT_TAG = "rl_floatwin_root";
    private static final String FLOAT_WIN_LEFT_VOICE_CHANGE_TIME_TAG = "tv_float_win_left_voice_change_time";
    private static final String FLOAT_WIN_RIGHT_VOICE_CHANGE_TIME_TAG = "tv_float_win_right_voice_change_time";
    private static final String FLOAT_WIN_LEFT_VOICE_CHANGE_ERROR_TAG = "tv_left_magnet_voice_change_error_msg";
    private static final String FLOAT_WIN_LEFT_VOICE_CHANGE_NORMAL_TAG = "ll_left_magnet_voice_change_normal";
    private static final String FLOAT_WIN_RIGHT_VOICE_CHANGE_ERROR_TAG = "tv_right_magnet_voice_change_error_msg";
    private static final String FLOAT_WIN_RIGHT_VOICE_CHANGE_NORMAL_TAG = "ll_right_magnet_voice_change_normal";
    /**
     * Configurable child tags; a null or empty tag makes the show, hide and hit-test helpers skip
     * that part.
     */
    private String mLeftMagnetViewTag;
    private String mRightMagnetViewTag;
    private String mCloseViewTag;
    private String mNormalViewTag;
    private String mDownViewTag;
    private String mLeftVoiceChangeViewTag;
    private String mRightVoiceChangeViewTag;
    private TouchListener mTouchListener;
    private FloatingViewListener mFloatingViewListener;
    /**
     * Root size in dp used by the magnet and normal modes; setNormalView sets 42x42 for an ad back
     * image and setDownView sets 70x70.
     */
    private int rootWidth = 42;
    private int rootHeight = 42;

    protected MoveAnimator mMoveAnimator;
    /**
     * Parent height and, below it, parent width minus the content width, which is the X of the
     * right edge target; both are refreshed only by updateSize.
     */
    private int mScreenHeight;
    protected int mScreenWidthWithoutFloatingView;
    private int mStatusBarHeight;
    private float mOriginalX, mOriginalY;
    private float mOriginalRawX, mOriginalRawY;
    private long mLastTouchDownTime;
    private boolean isNearestLeft = true;
    private boolean isShowingAd = false;
    private boolean isShowDownloadAd = false;
    private boolean isShowingVoiceChange = false;
    private boolean isLeftVoiceChangeViewShow = false;
    private boolean isRightVoiceChangeViewShow = false;
    private String mVoiceChangeErrorMsg = null;

    public void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    public void setFloatingViewListener(FloatingViewListener listener) {
        mFloatingViewListener = listener;
    }

    /**
     * Stores the tags only; views are looked up by tag each time they are needed, so tags can be
     * set before or after the layout is inflated.
     */
    public void setViewTag(String leftMagnetViewTag, String rightMagnetViewTag, String closeViewTag, String normalViewTag,
                           String downViewTag, String leftVoiceChangeViewTag, String rightVoiceChangeViewTag) {
        mLeftMagnetViewTag = leftMagnetViewTag;
        mRightMagnetViewTag = rightMagnetViewTag;
        mCloseViewTag = closeViewTag;
        mNormalViewTag = normalViewTag;
        mDownViewTag = downViewTag;
        mLeftVoiceChangeViewTag = leftVoiceChangeViewTag;
        mRightVoiceChangeViewTag = rightVoiceChangeViewTag;
    }

    public BaseFloatingView(Context context) {
        this(context, null);
    }

    public BaseFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFloatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor path, so each instance is registered in sWeakObjs and is
     * clickable, which lets onTouchEvent receive the full gesture.
     */
    private void init() {
        mMoveAnimator = new MoveAnimator();
        mStatusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        setClickable(true);

        synchronized (sWeakObjs) {
            sWeakObjs.add(new WeakReference<>(this));
        }
    }

    /**
     * Uses raw screen coordinates because the view itself moves during the drag, which would shift
     * view-relative coordinates. Every event returns true so the gesture stays with this view;
     * actions other than down, move and up, such as cancel, are consumed with no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null)
            return false;

        // 触摸事件的位置
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();

        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                // 记录最初坐标
                changeOriginalTouchParams(event);
                // Refreshes the bounds before the drag starts, and cancelling the animator stops a
                // running edge slide so it does not fight the finger.
                updateSize();
                mMoveAnimator.cancel();
                // 开启悬浮球
                showMagnetView(false);
                break;
            // 移动
            case MotionEvent.ACTION_MOVE:
                updateViewPosition(event);
                break;
            // 抬起, 吸附边缘
            case MotionEvent.ACTION_UP:
                // Dropping a Y saved on rotation lets moveToEdge keep the position the user just
                // dragged to.
                clearPortraitY();
                moveToEdge();

                // 是否点击事件
                if (isOnClickEvent()) {
                    dealClickEvent(x, y);
                } else {
                    // 关闭悬浮球
                    showMagnetView(true);
                }
                break;
        }
        return true;
    }

    /**
     * Hit-tests the tagged children in a fixed order and notifies only the first one containing
     * the point, so where views overlap the download view wins and the close view is checked last.
     * Nothing happens without a listener.
     */
    protected void dealClickEvent(int x, int y) {
        if (mFloatingViewListener != null) {
            if (checkTouchPointInView(mDownViewTag, x, y, mFloatingViewListener))
                return;
            if (checkTouchPointInView(mLeftMagnetViewTag, x, y, mFloatingViewListener))
                return;
            if (checkTouchPointInView(mLeftVoiceChangeViewTag, x, y, mFloatingViewListener))
                return;
            if (checkTouchPointInView(mRightMagnetViewTag, x, y, mFloatingViewListener))
                return;
            if (checkTouchPointInView(mRightVoiceChangeViewTag, x, y, mFloatingViewListener))
                return;
            if (checkTouchPointInView(mNormalViewTag, x, y, mFloatingViewListener))
                return;
            if (checkTouchPointInView(mCloseViewTag, x, y, mFloatingViewListener))
                return;
        }
    }

    private boolean checkTouchPointInView(String viewTag, int x, int y, FloatingViewListener listener) {
        if (!TextUtils.isEmpty(viewTag)) {
            View view = findViewWithTag(viewTag);
            if (view != null && isTouchPointInView(view, x, y)) {
                listener.onFloatingViewClick(this, view);
                return true;
            }
        }
        return false;
    }

    /**
     * Only elapsed time is checked, not distance: a 100 ms touch is a click even if the finger
     * moved, while a 200 ms touch is never one.
     */
    protected boolean isOnClickEvent() {
        return System.currentTimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD;
    }

    /**
     * Moves by the finger's offset from the down position. X is not clamped; Y is kept between the
     * status bar height and the parent height minus the view height, e.g. with a 1920 px parent
     * and a 150 px view, a Y of 1800 becomes 1770.
     */
    private void updateViewPosition(MotionEvent event) {
        setX(mOriginalX + event.getRawX() - mOriginalRawX);
        // 限制不可超出屏幕高度
        float desY = mOriginalY + event.getRawY() - mOriginalRawY;
        if (desY < mStatusBarHeight) {
            desY = mStatusBarHeight;
        }
        if (desY > mScreenHeight - getHeight()) {
            desY = mScreenHeight - getHeight();
        }
        setY(desY);
    }

    /**
     * Snapshot taken on ACTION_DOWN that updateViewPosition and isOnClickEvent measure against.
     */
    private void changeOriginalTouchParams(MotionEvent event) {
        mOriginalX = getX();
        mOriginalY = getY();
        mOriginalRawX = event.getRawX();
        mOriginalRawY = event.getRawY();
        mLastTouchDownTime = System.currentTimeMillis();
    }

    /**
     * Skipped while detached, so the old bounds stay in effect until the view has a parent.
     */
    protected void updateSize() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mScreenWidthWithoutFloatingView = parent.getWidth() - getFloatingViewWidth();
            mScreenHeight = parent.getHeight();
        }
    }

    /**
     * Measures the root with UNSPECIFIED specs to get its content width; without the tagged root
     * it falls back to the current laid-out width.
     */
    private int getFloatingViewWidth() {
        // MATCH_PARENT无法获得真实宽度
        View contentView = findViewWithTag(FLOAT_WIN_ROOT_TAG);
        if (contentView != null) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return contentView.getMeasuredWidth();
        }
        return getWidth();
    }

    public void moveToEdge() {
        moveToEdge(isNearestLeft(), false);
    }

    /**
     * Target X is 0 for the left edge or the right-edge X; Y is clamped to the range 0 to parent
     * height minus view height. The listener receives the same clamped target as the animation,
     * plus the parent height.
     */
    public void moveToEdge(boolean isLeft, boolean isPortrait) {
        final float moveDistance = isLeft ? MARGIN_EDGE : mScreenWidthWithoutFloatingView
                + MARGIN_EDGE;
        float y = getY();
        // 恢复之前记录的纵坐标
        if (!isPortrait && mPortraitY != 0) {
            y = mPortraitY;
            clearPortraitY();
        }
        mMoveAnimator.start(moveDistance, Math.min(Math.max(0f, y), mScreenHeight - getHeight()));
        // 通知最终落点
        if (mTouchListener != null) {
            mTouchListener.onEdgeMove(moveDistance, Math.min(Math.max(0f, y), mScreenHeight - getHeight()), mScreenHeight);
        }
    }

    private void clearPortraitY() {
        mPortraitY = 0;
    }

    /**
     * Also stores the result in isNearestLeft, which onConfigurationChanged reuses. Example:
     * parent 1080 px and content 120 px give a right-edge X of 960 and a middle of 480, so X 500
     * snaps right.
     */
    protected boolean isNearestLeft() {
        int middle = mScreenWidthWithoutFloatingView / 2;
        isNearestLeft = getX() < middle;
        return isNearestLeft;
    }

    /**
     * Y recorded by markPortraitY when the configuration changes; 0 means nothing is recorded.
     */
    private float mPortraitY;

    private void move(float deltaX, float deltaY) {
        setX(getX() + deltaX);
        setY(getY() + deltaY);
    }

    /**
     * Eases the view toward a target: each frame moves it by the remaining distance times the
     * elapsed fraction of 400 ms, and reposts itself until that fraction reaches 1, when the last
     * step lands exactly on the target. Example: at 100 ms the fraction is 0.25, so 200 px
     * remaining becomes a 50 px step.
     */
    protected class MoveAnimator implements Runnable {
        private float mTargetX;
        private float mTargetY;
        private long mStartTime;
        private final Handler handler = new Handler(Looper.getMainLooper());

        void start(float x, float y) {
            this.mTargetX = x;
            this.mTargetY = y;
            mStartTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops the slide once the view's root is detached from a parent, so a removed window
            // is not animated.
            if (getRootView() != null && getRootView().getParent() != null) {
                float progress = Math.min(1, (System.currentTimeMillis() - mStartTime) / 400f);
                float deltaX = (mTargetX - getX()) * progress;
                float deltaY = (mTargetY - getY()) * progress;
                move(deltaX, deltaY);
                if (progress < 1) {
                    handler.post(this);
                }
            }
        }

        private void cancel() {
            handler.removeCallbacks(this);
        }
    }

    /**
     * New parent dimensions are only known after the re-layout, so resizing and snapping are
     * posted to the parent. The flag passed on is true when the new orientation is landscape; in
     * that case the current Y is saved first, and the post-rotation snap keeps the current Y. The
     * snap reuses the side stored by the last isNearestLeft call rather than recomputing it.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getParent() != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            markPortraitY(isPortrait);
            ((ViewGroup) getParent()).post(new Runnable() {
                @Override
                public void run() {
                    updateSize();
                    moveToEdge(isNearestLeft, isPortrait);
                }
            });
        }
    }

    private void markPortraitY(boolean isPortrait) {
        if (isPortrait) {
            mPortraitY = getY();
        }
    }

    /**
     * The order matters in every branch: the root is resized, then updateSize re-measures, and
     * only then is the nearer side computed, because the right-edge X depends on the content
     * width. Voice-change mode overrides isShow and shows the panel on the nearer side, with the
     * stored error text if any. Otherwise isShow without an ad shows the side magnet; any other
     * case shows the normal image, plus the close view while an ad shows and the download view for
     * a download ad.
     */
    public void showMagnetView(final boolean isShow) {
        if (isShowingVoiceChange) {
            // Passes -2 so both root dimensions take layout-param constants instead of a dp size.
            updateFloatWinRoot(-2, -2);
            updateSize();
            final boolean isLeft = isNearestLeft();
            setViewVisible(mLeftVoiceChangeViewTag, isLeft);
            setViewVisible(mRightVoiceChangeViewTag, !isLeft);
            setViewVisible(mLeftMagnetViewTag, false);
            setViewVisible(mRightMagnetViewTag, false);
            setViewVisible(mCloseViewTag, false);
            setViewVisible(mNormalViewTag, false);
            setViewVisible(mDownViewTag, false);
            if (!TextUtils.isEmpty(mVoiceChangeErrorMsg)) {
                showVoiceChangeErrorMsg(mVoiceChangeErrorMsg);
            } else {
                showVoiceChangeNormalView();
            }
        } else {
            if (isShow && !isShowingAd) {
                updateFloatWinRoot(rootWidth, rootHeight);
                updateSize();
                final boolean isLeft = isNearestLeft();
                setViewVisible(mLeftVoiceChangeViewTag, false);
                setViewVisible(mRightVoiceChangeViewTag, false);
                setViewVisible(mLeftMagnetViewTag, isLeft);
                setViewVisible(mRightMagnetViewTag, !isLeft);
                setViewVisible(mCloseViewTag, false);
                setViewVisible(mNormalViewTag, false);
                setViewVisible(mDownViewTag, false);
            } else {
                updateFloatWinRoot(rootWidth, rootHeight);
                updateSize();
                setViewVisible(mLeftMagnetViewTag, false);
                setViewVisible(mRightMagnetViewTag, false);
                setViewVisible(mLeftVoiceChangeViewTag, false);
                setViewVisible(mRightVoiceChangeViewTag, false);
                setViewVisible(mCloseViewTag, isShowingAd);
                setViewVisible(mNormalViewTag, true);
                setViewVisible(mDownViewTag, isShowDownloadAd);
            }
        }
    }

    /**
     * Besides visibility, remembers which voice-change side is shown; the time and error-message
     * helpers write only to that side. Flags change only when the view is found.
     */
    private void setViewVisible(String viewTag, boolean isShow){
        if (!TextUtils.isEmpty(viewTag)) {
            View view = findViewWithTag(viewTag);
            if (view != null) {
                view.setVisibility(isShow ? View.VISIBLE : View.GONE);
                if (viewTag.equals(mLeftVoiceChangeViewTag)) {
                    isLeftVoiceChangeViewShow = isShow;
                } else if (viewTag.equals(mRightVoiceChangeViewTag)) {
                    isRightVoiceChangeViewShow = isShow;
                }
            }
        }
    }

    /**
     * Only clears the ad flags on each live instance; the views keep their current look until
     * their next showMagnetView call.
     */
    public static void closeAd(){
        synchronized (sWeakObjs) {
            for (int i = 0; i < sWeakObjs.size(); i ++){
                WeakReference<BaseFloatingView> weakObj = sWeakObjs.get(i);
                if (weakObj != null) {
                    BaseFloatingView obj = weakObj.get();
                    if (obj != null) {
                        obj.isShowingAd = false;
                        obj.isShowDownloadAd = false;
                    }
                }
            }
        }
    }

    /**
     * Removes every entry whose referent is the given view; passing null removes entries whose
     * views have been collected.
     */
    public static void destroy(BaseFloatingView view) {
        synchronized (sWeakObjs) {
            // 列表中保存的是弱引用，需按引用的对象移除
            Iterator<WeakReference<BaseFloatingView>> iterator = sWeakObjs.iterator();
            while (iterator.hasNext()) {
                WeakReference<BaseFloatingView> weakObj = iterator.next();
                if (weakObj != null && weakObj.get() == view) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * isShowingAd follows isAdBackView, so an ad image makes showMagnetView(true) show the normal
     * view with the close view instead of the magnet. showMagnetView runs even when the bitmap or
     * view is missing.
     */
    public void setNormalView(Bitmap bitmap, boolean isAdBackView) {
        if (!TextUtils.isEmpty(mNormalViewTag) && bitmap != null) {
            View normalView = findViewWithTag(mNormalViewTag);
            if (normalView != null) {
                isShowingAd = isAdBackView;
                ((ImageView)normalView).setImageBitmap(bitmap);
                if (isAdBackView) {
                    setRootWidthAndHeight(42, 42);
                }
            }
        }
        showMagnetView(true);
    }

    private void setRootWidthAndHeight(int w, int h) {
        rootWidth = w;
        rootHeight = h;
    }

    /**
     * Marks a download ad, which keeps the normal view plus download view visible at 70x70 dp; the
     * flags change only if the view is found.
     */
    public void setDownView(Bitmap bitmap) {
        if (!TextUtils.isEmpty(mDownViewTag) && bitmap != null){
            View downView = findViewWithTag(mDownViewTag);
            if (downView != null){
                isShowingAd = true;
                isShowDownloadAd = true;
                setRootWidthAndHeight(70, 70);
                ((ImageView)downView).setImageBitmap(bitmap);
            }
        }
        showMagnetView(true);
    }

    // w: dp
    // h: dp
    private void updateFloatWinRoot(float w, float h) {
        View contentView = findViewWithTag(FLOAT_WIN_ROOT_TAG);
        if (contentView != null) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            if (w > 0) {
                layoutParams.width = DisplayUtils.dp2px(w);
            } else if (w == -1) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (w == -2) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (h > 0) {
                layoutParams.height = DisplayUtils.dp2px(h);
            } else if (h == -1) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (h == -2) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            contentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the on-screen position and measured size, and counts points on the edges as inside,
     * matching the raw coordinates from onTouchEvent.
     */
    private boolean isTouchPointInView(View contentView, int x, int y) {
        if (contentView == null) {
            return false;
        }
        int[] leftTop = { 0, 0 };
        //获取view在屏幕中的位置
        contentView.getLocationOnScreen(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int right = left + contentView.getMeasuredWidth();
        int bottom = top + contentView.getMeasuredHeight();
        if (y < top) {
            return false;
        }
        if (y > bottom) {
            return false;
        }
        if (x < left) {
            return false;
        }
        if (x > right) {
            return false;
        }
        return true;
    }

    public interface TouchListener {
        void onEdgeMove(float targetX, float targetY, int screenHeight);
    }

    /**
     * A negative resource id leaves that image unchanged, so a caller can replace only some
     * images.
     */
    public void resetFloatViewImage(int resIdLeftMagnetDrawable, int resIdRightMagnetDrawable, int resIdNormalMagnetDrawable) {
        if (!TextUtils.isEmpty(mLeftMagnetViewTag) && resIdLeftMagnetDrawable >= 0) {
            View view = findViewWithTag(mLeftMagnetViewTag);
            if (view != null) {
                ((ImageView)view).setImageResource(resIdLeftMagnetDrawable);
            }
        }
        if (!TextUtils.isEmpty(mRightMagnetViewTag) && resIdRightMagnetDrawable >= 0) {
            View view = findViewWithTag(mRightMagnetViewTag);
            if (view != null) {
                ((ImageView)view).setImageResource(resIdRightMagnetDrawable);
            }
        }
        if (!TextUtils.isEmpty(mNormalViewTag) && resIdNormalMagnetDrawable >= 0) {
            View view = findViewWithTag(mNormalViewTag);
            if (view != null) {
                ((ImageView)view).setImageResource(resIdNormalMagnetDrawable);
            }
        }
    }

    /**
     * Flag with no effect inside this class; it is only stored and returned.
     */
    private boolean mIsGetHeight;

    public boolean isGetHeight() {
        return mIsGetHeight;
    }

    public void setGetHeight(boolean flag) {
        mIsGetHeight = flag;
    }

    /**
     * Zero or negative gives "00:00"; under an hour gives minutes and seconds, e.g. 65 gives
     * "01:05"; an hour or more adds hours, e.g. 3725 gives "01:02:05".
     */
    private static String formatSeconds(long timeInSeconds) {
        if (timeInSeconds <= 0) {
            return "00:00";
        }
        if (timeInSeconds < 60) {
            return String.format(Locale.getDefault(),"00:%02d", timeInSeconds % 60);
        } else if (timeInSeconds < 60 * 60) {
            return String.format(Locale.getDefault(),"%02d:%02d", timeInSeconds / 60, timeInSeconds % 60);
        } else {
            return String.format(Locale.getDefault(),"%02d:%02d:%02d", timeInSeconds / 3600,
                    timeInSeconds % 3600 / 60, timeInSeconds % 60);
        }
    }

    /**
     * Time is in milliseconds; it goes to the left panel if shown, otherwise to the right,
     * otherwise nowhere.
     */
    public void updateVoiceChangeTimeView(long time) {
        if (isLeftVoiceChangeViewShow) {
            updateVoiceChangeTimeView(time, FLOAT_WIN_LEFT_VOICE_CHANGE_TIME_TAG);
        } else if (isRightVoiceChangeViewShow) {
            updateVoiceChangeTimeView(time, FLOAT_WIN_RIGHT_VOICE_CHANGE_TIME_TAG);
        }
    }

    private void updateVoiceChangeTimeView(long time, String timeViewTag) {
        TextView timeView = findViewWithTag(timeViewTag);
        if (timeView != null) {
            // 毫秒转换为秒
            timeView.setText(formatSeconds(time / 1000));
        }
    }

    /**
     * Clears any stored error so the normal panel shows. showMagnetView runs before the time
     * update because it sets which side is visible. The resize and snap that follow place the view
     * at an edge, since the panel's width has changed.
     */
    public void setVoiceChangeViewVisible(boolean voiceChangedStart, long time) {
        isShowingVoiceChange = voiceChangedStart;
        mVoiceChangeErrorMsg = "";
        showMagnetView(true);
        if (isShowingVoiceChange) {
            updateVoiceChangeTimeView(time);
        }
        updateSize();
        moveToEdge();
    }

    /**
     * Code 10000 selects a dedicated string and any other code the default one. The message is
     * stored, so a later showMagnetView in voice-change mode keeps showing it.
     */
    public void showVoiceChangeErrorMsg(int errorCode) {
        mVoiceChangeErrorMsg = getErrorMsg(errorCode);
        if (TextUtils.isEmpty(mVoiceChangeErrorMsg)) {
            return;
        }
        showVoiceChangeErrorMsg(mVoiceChangeErrorMsg);
    }

    /**
     * Swapping the normal row for the error text changes the panel's width, so the bounds are
     * refreshed and the view re-snapped.
     */
    private void showVoiceChangeErrorMsg(String errorMsg) {
        if (isLeftVoiceChangeViewShow) {
            showVoiceChangeErrorMsg(errorMsg, FLOAT_WIN_LEFT_VOICE_CHANGE_ERROR_TAG, FLOAT_WIN_LEFT_VOICE_CHANGE_NORMAL_TAG);
        } else if (isRightVoiceChangeViewShow) {
            showVoiceChangeErrorMsg(errorMsg, FLOAT_WIN_RIGHT_VOICE_CHANGE_ERROR_TAG, FLOAT_WIN_RIGHT_VOICE_CHANGE_NORMAL_TAG);
        }
        updateSize();
        moveToEdge();
    }

    private String getErrorMsg(int errorCode) {
        if (errorCode == 10000) {
            return getResources().getString(R.string.voice_change_float_win_error_msg_vc_no_remain_time);
        }
        return getResources().getString(R.string.voice_change_float_win_error_msg_default);
    }

    /**
     * The error text and the normal row are shown in turn, never together.
     */
    private void showVoiceChangeErrorMsg(String errorMsg, String errorTag, String llNormalTag) {
        TextView errorMsgView = findViewWithTag(errorTag);
        if (errorMsgView != null) {
            errorMsgView.setText(errorMsg);
            errorMsgView.setVisibility(VISIBLE);
        }
        View llNormalView = findViewWithTag(llNormalTag);
        if (llNormalView != null) {
            llNormalView.setVisibility(GONE);
        }
    }

    private void showVoiceChangeNormalView() {
        if (isLeftVoiceChangeViewShow) {
            showVoiceChangeNormalView(FLOAT_WIN_LEFT_VOICE_CHANGE_ERROR_TAG, FLOAT_WIN_LEFT_VOICE_CHANGE_NORMAL_TAG);
        } else if (isRightVoiceChangeViewShow) {
            showVoiceChangeNormalView(FLOAT_WIN_RIGHT_VOICE_CHANGE_ERROR_TAG, FLOAT_WIN_RIGHT_VOICE_CHANGE_NORMAL_TAG);
        }
    }

    private void showVoiceChangeNormalView(String errorTag, String llNormalTag) {
        TextView errorMsgView = findViewWithTag(errorTag);
        if (errorMsgView != null) {
            errorMsgView.setVisibility(GONE);
        }
        View llNormalView = findViewWithTag(llNormalTag);
        if (llNormalView != null) {
            llNormalView.setVisibility(VISIBLE);
        }
    }
}
