/*
 * Records which plugin activity is resumed and which package last reported a resume, updated from
 * lifecycle calls. Every method synchronizes on the single instance.
 */
package magic;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The plugin activity in front and the package it belongs to.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Weak, so an activity that is never paused is not kept in memory; get() returns null once it
     * is collected.
     */
    private WeakReference<Activity> resumed = new WeakReference<>(null);
    private String resumedPackage;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onCreated(Activity activity) {
    }

    public synchronized void onResumedPackage(String pkg) {
        resumedPackage = pkg;
    }

    public synchronized void onResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public synchronized void onPaused(Activity activity) {
        // Only the activity recorded as resumed clears the record, so a late pause from an older
        // activity leaves a newer resumed one in place.
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    public synchronized void onStopped(Activity activity) {
        // The package is forgotten only when no activity is resumed and the stopping activity's
        // package matches it.
        if (resumed.get() == null && activity.getPackageName().equals(resumedPackage)) {
            resumedPackage = null;
        }
    }
}
