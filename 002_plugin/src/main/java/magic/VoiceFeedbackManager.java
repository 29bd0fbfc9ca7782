/*
 * Dispatches the host's feedback calls on their argument string through one shared instance.
 * "open" and "close" set the "feedback_open" flag in voice_config, and "zip" writes the feedback
 * record into an archive in the cache folder. Any other argument, and any failure while zipping,
 * returns null.
 */
package magic;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.magic.plugin.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.voicechange.feedback.FeedbackRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A voice problem report: "open" starts recording, "close" stops it, "zip" packs the record and
 * returns its "path".
 */
public class VoiceFeedbackManager {
    private static final VoiceFeedbackManager INSTANCE = new VoiceFeedbackManager();

    public static VoiceFeedbackManager getInstance() {
        return INSTANCE;
    }

    public Bundle handleCall(String arg, Bundle extras) {
        Context context = DockerApplication.getAppContext();
        if ("open".equals(arg) || "close".equals(arg)) {
            // Both arguments share one write; the flag is true only for "open".
            Pref.getSharedPreferences("voice_config").edit().putBoolean("feedback_open", "open".equals(arg)).apply();
            return null;
        }
        if (!"zip".equals(arg)) {
            return null;
        }
        File record = FeedbackRecord.getFile(context);
        // The name is fixed, so each zip call overwrites the previous archive.
        File zip = new File(context.getCacheDir(), "voice_feedback.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry is written even when the record file is missing, so the result is an
            // archive with one empty entry rather than a failure.
            out.putNextEntry(new ZipEntry(record.getName()));
            if (record.exists()) {
                try (InputStream in = new FileInputStream(record)) {
                    StreamUtils.copy(in, out);
                }
            }
            out.closeEntry();
        } catch (Exception e) {
            return null;
        }
        Bundle result = new Bundle();
        result.putString("path", zip.getAbsolutePath());
        return result;
    }
}
