package com.qihoo.magic.plugin;

/** Hosts the install and launch screen, AppEnterActivity2. */
public class EnterActivity2 extends PluginHostActivity {
    @Override
    protected PluginActivityBase createScreen() {
        return new AppEnterActivity2(this);
    }
}
