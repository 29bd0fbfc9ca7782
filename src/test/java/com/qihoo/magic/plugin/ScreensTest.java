package com.qihoo.magic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.qihoo.msdocker.MSDocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import magic.PluginLauncher;
import magic.PromptDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void entryScreenWithoutHostToastsAndFinishes() {
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals(app.getString(com.asdfghjkl.R.string.not_found_host_name), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryScreenWithOldHostAsksForUpdate() {
        PackageInfo host = new PackageInfo();
        host.packageName = "com.qihoo.magic";
        host.versionCode = 2078;
        shadowOf(app.getPackageManager()).installPackage(host);
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals(app.getString(com.asdfghjkl.R.string.not_right_version), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installScreenWithoutPackagePromptsAndOpensTheHost() {
        PluginHelperProviderTest.installOnPhone(app, "com.qihoo.magic");
        EnterActivity2 activity = Robolectric.buildActivity(EnterActivity2.class).setup().get();
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.qihoo.magic", shadowOf(app).getNextStartedActivity().getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installScreenRefusesACallerThatIsNotTheHost() {
        Intent intent = new Intent().putExtra("plugin_pkg", PluginHelperProviderTest.PLUGIN);
        EnterActivity2 activity = Robolectric.buildActivity(EnterActivity2.class, intent).setup().get();
        assertEquals(app.getString(com.asdfghjkl.R.string.not_found_host_name), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installAndLaunchInstallsAPhoneAppAndStartsIt() {
        String pkg = "com.example.phoneapp";
        PluginHelperProviderTest.installOnPhone(app, pkg);
        final List<String> created = new ArrayList<>();
        IActivityCallback callback = new PluginHelperProviderTest.Callback() {
            @Override
            public void onApplicationCreate(String packageName, String className) {
                created.add(packageName);
            }
        };
        PluginLauncher.installAndLaunch(app, pkg, 0, false, callback);
        assertNotNull(MSDocker.pluginManager().getPackageInfo(pkg, 0, 0));
        assertTrue(created.contains(pkg));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(pkg, started.getComponent().getPackageName());
        assertTrue(started.getBooleanExtra(MSDocker.EXTRA_APP_CLICK_START, false));
    }

    @Test
    public void upgradeFlagIsKeptAndAnAppMissingFromThePhoneIsNotInstalled() {
        assertFalse(PluginLauncher.hasUpgradeFlag(app));
        PluginLauncher.createUpgradeFlag(app);
        assertTrue(PluginLauncher.hasUpgradeFlag(app));
        String pkg = "com.example.unknown";
        PluginLauncher.installAndLaunch(app, pkg, 0, false, null);
        assertNull(MSDocker.pluginManager().getPackageInfo(pkg, 0, 0));
    }

    @Test
    public void theUpgradeFlagReinstallsAnApkInstallFromItsOwnCopyAndLaunches() throws Exception {
        java.io.File apk = new java.io.File(app.getCacheDir(), "app.apk");
        java.nio.file.Files.copy(new java.io.File("target/resources.ap_").toPath(), apk.toPath());
        MSDocker.pluginManager().installPackage(apk.getAbsolutePath(), 0, null, 0);
        String pkg = app.getPackageName();
        assertEquals(2, MSDocker.pluginManager().getInstallType(pkg, 0));
        PluginLauncher.createUpgradeFlag(app);
        final List<String> created = new ArrayList<>();
        PluginLauncher.installAndLaunch(app, pkg, 0, false, new PluginHelperProviderTest.Callback() {
            @Override
            public void onApplicationCreate(String packageName, String className) {
                created.add(packageName);
            }
        });
        assertFalse(PluginLauncher.hasUpgradeFlag(app));
        assertEquals(2, MSDocker.pluginManager().getInstallType(pkg, 0));
        assertTrue(new java.io.File(MSDocker.pluginManager().getPackageInfo(pkg, 0, 0).applicationInfo.publicSourceDir).exists());
        assertTrue(created.contains(pkg));
    }
}
