/*
 * Installs a process-wide default handler for uncaught exceptions. It writes the thread name and
 * stack trace to a file named by the current time in milliseconds, then passes the exception to
 * the handler that was there before. init must run first, because write does not create the folder
 * and silently drops the report if the file cannot be opened.
 */
package magic;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to files/crash/<time>.txt, then lets the previous handler run.
 */
public class CrashReporter {
    private static CrashReporter sInstance;
    private final File dir;

    private CrashReporter(Context context) {
        dir = new File(context.getFilesDir(), "crash");
    }

    /**
     * Created lazily, once. The Context of the first call fixes the folder, and later contexts are
     * ignored.
     */
    public static synchronized CrashReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrashReporter(context);
        }
        return sInstance;
    }

    public void init() {
        dir.mkdirs();
    }

    public static void install(Context context) {
        final CrashReporter reporter = getInstance(context);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The private Handler type marks this class's own handler, so a second install does not
        // wrap it again and write each crash twice.
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                reporter.write(thread, error);
                // Passing the exception on keeps the earlier behaviour, such as the platform
                // ending the process, after the file is written.
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    void write(Thread thread, Throwable error) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")))) {
            out.println("thread: " + thread.getName());
            error.printStackTrace(out);
        } catch (Exception ignored) {
        }
    }

    private abstract static class Handler implements Thread.UncaughtExceptionHandler {
    }
}
