package com.qihoo.magic.plugin.script;

import android.os.Bundle;

/**
 * The provider's entry to the auto-script status kept by ScriptController.
 */
public class AutoScriptManager {
    private static final AutoScriptManager INSTANCE = new AutoScriptManager();

    public static AutoScriptManager getInstance() {
        return INSTANCE;
    }

    public Bundle handleRemoteAction(String action, Bundle extras) {
        return ScriptController.getInstance().handleAction(action, extras);
    }
}
