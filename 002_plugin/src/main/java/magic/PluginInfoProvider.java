/*
 * Each getter goes through sdk(), which reads and parses the asset again, so nothing is cached and
 * a changed asset is seen on the next call.
 */
package magic;

import com.qihoo.magic.plugin.DockerApplication;

import org.json.JSONObject;

/**
 * The voice SDK's settings: the "voice_sdk" object of magic-meta.json, empty when absent.
 */
public class PluginInfoProvider {
    private static JSONObject sdk() {
        JSONObject meta = PluginMetaLoader.loadMetaJson(DockerApplication.getAppContext(), "magic-meta.json");
        JSONObject sdk = meta == null ? null : meta.optJSONObject("voice_sdk");
        // A missing or unparsable asset and a missing "voice_sdk" key all end in an empty object,
        // so every getter falls back to its default: optString gives an empty string and
        // optBoolean gives false.
        return sdk == null ? new JSONObject() : sdk;
    }

    public static String getAppId() {
        return sdk().optString("app_id");
    }

    public static String getAppKey() {
        return sdk().optString("app_key");
    }

    public static String getChannel() {
        return sdk().optString("channel");
    }

    public static String getSecret() {
        return sdk().optString("secret");
    }

    public static String getToken() {
        return sdk().optString("token");
    }

    public static String getUserId() {
        return sdk().optString("user_id");
    }

    public static String getVoiceConfig() {
        JSONObject config = sdk().optJSONObject("config");
        // The nested "config" object comes back as JSON text, or "{}" when it is absent or not an
        // object.
        return config == null ? "{}" : config.toString();
    }

    public static boolean isDebug() {
        return sdk().optBoolean("debug", false);
    }

    public static boolean isEnabled() {
        // The result is the "report_anonymous" flag, false when absent.
        return sdk().optBoolean("report_anonymous", false);
    }
}
