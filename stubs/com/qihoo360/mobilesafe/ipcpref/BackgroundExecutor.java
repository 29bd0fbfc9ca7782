/*
 * Stand-in for the shared-preference library's background executor: runs its tasks one after
 * another on one background thread that has a Looper, so a task may create dialogs and toasts.
 */
package com.qihoo360.mobilesafe.ipcpref;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundExecutor {
    private static Handler handler;

    public static synchronized void execute(Runnable runnable) {
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("BackgroundExecutor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(runnable);
    }
}
