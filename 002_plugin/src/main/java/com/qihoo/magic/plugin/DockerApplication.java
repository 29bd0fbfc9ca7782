/*
 * Application entry point that hands startup to the Tinker loader with all patch types enabled. It
 * keeps a static reference to itself for code that has no Context.
 */
package com.qihoo.magic.plugin;

import android.app.Application;
import android.content.Context;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The application: Tinker loads any patch, then creates DockerApplicationLike, which does the work.
 */
public class DockerApplication extends TinkerApplication {
    private static Application sApplication;

    public DockerApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.qihoo.magic.plugin.DockerApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Set before super so that getAppContext already returns this instance for code that runs
        // while Tinker loads during attach.
        sApplication = this;
        super.attachBaseContext(base);
    }

    public static Application getAppContext() {
        return sApplication;
    }
}
