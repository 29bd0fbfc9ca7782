/*
 * Stand-in for the shared-preference library's background executor: runs its tasks one after
 * another on one background thread.
 */
package com.qihoo360.mobilesafe.ipcpref;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
