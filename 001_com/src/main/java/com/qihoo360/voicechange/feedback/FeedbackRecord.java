package com.qihoo360.voicechange.feedback;

import android.app.ActivityThread;
import android.content.Context;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.File;
import java.io.FileWriter;

/**
 * While the user reports a voice problem, lines about the pipeline are added to a file that
 * VoiceFeedbackManager sends.
 */
public class FeedbackRecord {
    public static boolean isOpen() {
        return Pref.getSharedPreferences("voice_config").getBoolean("feedback_open", false);
    }

    public static File getFile(Context context) {
        return new File(context.getFilesDir(), "voice_feedback.txt");
    }

    public static void record(String line) {
        try (FileWriter writer = new FileWriter(getFile(ActivityThread.currentApplication()), true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (Exception ignored) {
        }
    }
}
