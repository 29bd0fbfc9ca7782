/*
 * One shared instance whose public methods hold its lock, so report and setReportHost never
 * interleave. Each event is a JSON object of the extras with every value turned into a string. An
 * event stays in pending until onEvent succeeds, so a failed send is retried on the next
 * setReportHost call; a null binder there clears the host, and later reports queue again.
 */
package magic;

import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends report events to the host's monitor ("binder__" of init_report) as JSON; events that come
 * before the host is known wait for it.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private final List<String> pending = new ArrayList<>();
    private IRemoteMonitor host;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setReportHost(Bundle extras) {
        IBinder binder = BundleUtils.getBinder(extras, "binder__");
        host = binder == null ? null : IRemoteMonitor.Stub.asInterface(binder);
        if (host != null) {
            // Iterates a copy because send removes entries from pending.
            for (String event : new ArrayList<>(pending)) {
                send(event);
            }
        }
    }

    public synchronized void report(Bundle extras) {
        JSONObject json = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                // Example: extras {"pkg": "a", "n": 3} become {"pkg":"a","n":"3"}.
                json.put(key, String.valueOf(extras.get(key)));
            }
        } catch (Exception ignored) {
        }
        if (host == null) {
            pending.add(json.toString());
        } else {
            send(json.toString());
        }
    }

    private void send(String event) {
        try {
            host.onEvent(event);
            // remove drops one equal entry, so identical events queued twice are each sent once.
            pending.remove(event);
        } catch (Exception e) {
            // The contains check keeps a failed event from being queued a second time.
            if (!pending.contains(event)) {
                pending.add(event);
            }
        }
    }
}
