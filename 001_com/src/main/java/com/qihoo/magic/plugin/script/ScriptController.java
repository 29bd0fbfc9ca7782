/*
 * Keeps the auto-script status in the "auto_script" preferences behind one shared instance.
 * "set_status" with extras stores the value and returns null, and "get_status" returns a new
 * Bundle holding it. Any other action does nothing and returns null.
 */
package com.qihoo.magic.plugin.script;

import android.os.Bundle;

import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * The auto-script status the host passes with a launch ("set_status") and reads back
 * ("get_status").
 */
public class ScriptController {
    private static final ScriptController INSTANCE = new ScriptController();

    public static ScriptController getInstance() {
        return INSTANCE;
    }

    public Bundle handleAction(String action, Bundle extras) {
        if ("set_status".equals(action) && extras != null) {
            Pref.getSharedPreferences("auto_script").edit()
                    .putInt("status", extras.getInt("auto_script_status", 0)).apply();
        } else if ("get_status".equals(action)) {
            Bundle result = new Bundle();
            // A status that was never set reads as 0.
            result.putInt("auto_script_status", Pref.getSharedPreferences("auto_script").getInt("status", 0));
            return result;
        }
        return null;
    }
}
