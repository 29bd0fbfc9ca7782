package com.qihoo.magic.plugin;

/** Hosts the entry screen, AppEnterActivity. */
public class EnterActivity extends PluginHostActivity {
    @Override
    protected PluginActivityBase createScreen() {
        return new AppEnterActivity(this);
    }
}
