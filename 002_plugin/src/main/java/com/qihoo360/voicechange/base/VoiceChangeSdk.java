package com.qihoo360.voicechange.base;

import android.app.Application;
import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.Map;

/**
 * Starts voice change in an app's process: the account and the voice settings
 * ("voice_available", "voice_type") go to the "voice_config" preferences that
 * VoiceChangeWrapper.isSupportHook reads. The callback hears when setBaseInfo starts voice change,
 * when stop ends it, and when no member time is left.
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

    /**
     * What VoiceChangeWrapper.setBaseInfo decided: voice change on, with the member time left in
     * milliseconds; or a voice chosen with no member time left, error 10000.
     */
    public static void onConfigured(boolean started) {
        if (sCallback == null) {
            return;
        }
        if (started) {
            sCallback.onVoiceChange(true, MemberStatus.getMemberTime() * 1000);
        } else if (!CommonTimbre.isCurrentTimbreNone() && MemberStatus.getMemberTime() <= 0) {
            sCallback.onError(10000);
        }
    }

    public static void onStopped() {
        if (sCallback != null) {
            sCallback.onVoiceChange(false, 0);
        }
    }
}
