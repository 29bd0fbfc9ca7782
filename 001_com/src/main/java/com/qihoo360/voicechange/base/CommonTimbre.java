package com.qihoo360.voicechange.base;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * The voices a user can pick; the choice is "voice_type" in the "voice_config" preferences.
 */
public enum CommonTimbre {
    NONE, MALE, FEMALE, CHILD, ROBOT;

    public static CommonTimbre getTimbre(String name) {
        for (CommonTimbre timbre : values()) {
            if (timbre.name().equalsIgnoreCase(name)) {
                return timbre;
            }
        }
        return NONE;
    }

    public static CommonTimbre getCurrentTimbre() {
        return getTimbre(Pref.getSharedPreferences("voice_config").getString("voice_type", ""));
    }

    public static boolean isCurrentTimbreNone() {
        return getCurrentTimbre() == NONE;
    }
}
