package com.qihoo360.voicechange.base;

import android.app.Application;
import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.Map;

/**
 * Starts voice change in an app's process: the account and the voice settings
 * ("voice_available", "voice_type") go to the "voice_config" preferences that
 * VoiceChangeWrapper.isSupportHook reads.
 */
public class VoiceChangeSdk {
    public interface Callback {
        void onVoiceChange(boolean started, long timeMillis);

        void onError(int code);
    }

    private static Callback sCallback;

    public static void init(Application application, String appId, String appKey, String secretKey, String sessionId,
                            String accountId, boolean debug, String channel, Map<String, String> config,
                            boolean reportAnonymous, Callback callback) {
        sCallback = callback;
        SharedPreferences.Editor editor = Pref.getSharedPreferences("voice_config").edit()
                .putString("app_id", appId)
                .putString("account_id", accountId)
                .putString("channel", channel);
        if (config.containsKey("voice_available")) {
            editor.putBoolean("voice_available", Boolean.parseBoolean(config.get("voice_available")));
        }
        if (config.containsKey("voice_type")) {
            editor.putString("voice_type", config.get("voice_type"));
        }
        editor.apply();
    }
}
