package com.qihoo360.voicechange.base;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Voice-change membership as the host app granted it in the "voice_config" preferences; without
 * that grant the user is not a member.
 */
public class MemberStatus {
    public static boolean isMember() {
        return Pref.getSharedPreferences("voice_config").getBoolean("is_member", false);
    }

    /** Membership time left, in seconds. */
    public static long getMemberTime() {
        return Pref.getSharedPreferences("voice_config").getLong("member_time", 0L);
    }
}
