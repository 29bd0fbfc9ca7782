/*
 * Robolectric tests of the entry and install screens and of PluginLauncher. The first tests build
 * EnterActivity and EnterActivity2 the usual way and check the host checks: a toast and a finish
 * when the host package is missing, too old, or not the caller. Later tests skip those checks.
 * They wrap a plain Activity in AppEnterActivity or AppEnterActivity2, set private fields through
 * reflection to the state past the checks, and then run the onCreate background job or onResume
 * directly. PLUGIN, installOnPhone, Callback and write are shared with PluginHelperProviderTest.
 */
package com.qihoo.magic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import magic.PluginLauncher;
import magic.PromptDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openEntryScreen, so the cold-launch test can pass an activity result to the last
     * screen it opened.
     */
    private AppEnterActivity entry;

    @Test
    public void entryScreenWithoutHostToastsAndFinishes() {
        // No host package is installed, so the screen toasts and finishes during setup.
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals(app.getString(com.asdfghjkl.R.string.not_found_host_name), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryScreenWithOldHostAsksForUpdate() {
        PackageInfo host = new PackageInfo();
        host.packageName = "com.qihoo.magic";
        // A host at version code 2078 counts as too old.
        host.versionCode = 2078;
        shadowOf(app.getPackageManager()).installPackage(host);
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertEquals(app.getString(com.asdfghjkl.R.string.not_right_version), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installScreenWithoutPackagePromptsAndOpensTheHost() {
        // installOnPhone also gives the host a launcher activity, which the confirm button opens.
        PluginHelperProviderTest.installOnPhone(app, "com.qihoo.magic");
        // With no plugin_pkg extra, the screen shows a prompt instead of installing.
        EnterActivity2 activity = Robolectric.buildActivity(EnterActivity2.class).setup().get();
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getConfirmButton().performClick();
        // The click's work is posted to the main looper, so the looper is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.qihoo.magic", shadowOf(app).getNextStartedActivity().getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installScreenRefusesACallerThatIsNotTheHost() {
        // A plugin package is named, but no host is installed, and the refusal reuses the
        // missing-host toast.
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
        // The arguments are user 0 and false, with the callback that records application creation.
        PluginLauncher.installAndLaunch(app, pkg, 0, false, callback);
        assertNotNull(MSDocker.pluginManager().getPackageInfo(pkg, 0, 0));
        assertTrue(created.contains(pkg));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(pkg, started.getComponent().getPackageName());
        // The launch intent is marked with EXTRA_APP_CLICK_START set to true; the default of false
        // makes the assertion fail if the extra is absent.
        assertTrue(started.getBooleanExtra(MSDocker.EXTRA_APP_CLICK_START, false));
    }

    @Test
    public void aPackageNotInTheContainerGivesItsToast() throws Exception {
        // startMainActivity is private and static, so it is found by its exact parameter list and
        // invoked without an instance.
        Method start = PluginLauncher.class.getDeclaredMethod("startMainActivity", android.content.Context.class, String.class,
                int.class, Intent.class, android.os.Bundle.class, IActivityCallback.class);
        start.setAccessible(true);
        // The package was never installed in the container, and both the options Bundle and the
        // callback are null.
        start.invoke(null, app, "com.example.unknown", 0, new Intent().setPackage("com.example.unknown"), null, null);
        // The failure toast is the string formatted with -1, the result this path reports here.
        assertEquals(String.format(app.getString(com.asdfghjkl.R.string.dopen_start_activity_fail_hit), -1), ShadowToast.getTextOfLatestToast());
    }

    /** Past the host checks (which stay in force): the job that onCreate hands to the executor. */
    @Test
    public void installScreenInstallsAnApkFromItsDataUriAndReturnsOk() throws Exception {
        File apk = new File(app.getCacheDir(), "dependent.apk");
        // The test app's packaged resources serve as an APK whose package is the app's own.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        Activity host = Robolectric.buildActivity(Activity.class, new Intent().setData(Uri.fromFile(apk))).setup().get();
        AppEnterActivity2 screen = new AppEnterActivity2(host);
        // These three fields hold the state that onCreate reaches once the host checks pass, with
        // the APK taken from the host intent's data Uri.
        ReflectionHelpers.setField(screen, "installing", true);
        ReflectionHelpers.setField(screen, "pluginPkg", app.getPackageName());
        ReflectionHelpers.setField(screen, "installDependentApp", true);
        runCreateJob(screen, host);
        // The job reports success through the host activity's result code.
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(2, MSDocker.pluginManager().getInstallType(app.getPackageName(), 0));
        // The container's copy sits at a different path from the phone's own app, so it was
        // installed from the copied file.
        assertNotEquals(app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).publicSourceDir,
                MSDocker.pluginManager().getPackageInfo(app.getPackageName(), 0, 0).applicationInfo.publicSourceDir);
    }

    /** Past the host checks: a container app that the phone no longer has is named in a toast. */
    @Test
    public void launchScreenTellsOfAContainerAppThatThePhoneLacks() throws Exception {
        PackageInfo gone = new PackageInfo();
        gone.packageName = "com.example.gone";
        // Only the package name is set, and the phone has no app of that name.
        MSDocker.pluginManager().installPackageFromSys(gone, 0, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppEnterActivity2 screen = new AppEnterActivity2(host);
        ReflectionHelpers.setField(screen, "pluginPkg", gone.packageName);
        runCreateJob(screen, host);
        assertEquals(app.getString(com.asdfghjkl.R.string.not_found_app, gone.packageName), ShadowToast.getTextOfLatestToast());
    }

    /** Hands the job that onCreate gives the executor to it, and waits until the host finishes. */
    private static void runCreateJob(AppEnterActivity2 screen, Activity host) throws Exception {
        // Anonymous classes are numbered $1, $2 and so on. The first Runnable declared inside
        // onCreate is taken as the job. If none exists, Class.forName throws and the test fails.
        for (int i = 1; ; i++) {
            Class<?> job = Class.forName(AppEnterActivity2.class.getName() + "$" + i);
            if (Runnable.class.isAssignableFrom(job) && job.getEnclosingMethod().getName().equals("onCreate")) {
                // An anonymous class declared in an instance method takes the enclosing
                // AppEnterActivity2 as its constructor argument.
                Constructor<?> constructor = job.getDeclaredConstructor(AppEnterActivity2.class);
                constructor.setAccessible(true);
                BackgroundExecutor.execute((Runnable) constructor.newInstance(screen));
                break;
            }
        }
        // The loop polls for up to 250 × 20 ms, about 5 seconds, and idles the main looper each
        // time so the job's posted UI work runs. It stops as soon as the host finishes.
        for (int i = 0; i < 250 && !host.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs work posted last, such as the toast in the missing-app test, whose
        // host may never finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Past the host checks: once the app has been launched through the host, a killed app opens cold. */
    @Test
    public void entryScreenLaunchesColdAfterTheAppWasStartedAndKilled() throws Exception {
        PluginHelperProviderTest.installOnPhone(app, PluginHelperProviderTest.PLUGIN);
        // The first open after the phone install is not cold. The default of true makes a missing
        // extra fail the assertion.
        assertFalse(openEntryScreen().getBooleanExtra("is_cold_launch", true));
        // Feeding a result of OK to the screen makes it start PLUGIN; the request code 99 is
        // arbitrary.
        entry.onActivityResult(99, Activity.RESULT_OK, null);
        assertEquals(PluginHelperProviderTest.PLUGIN, shadowOf(app).getNextStartedActivity().getPackage());
        // After PLUGIN is killed for user 1, the next open must ask for a cold launch.
        MSDocker.pluginManager().forceKillApps(PluginHelperProviderTest.PLUGIN, 1);
        assertTrue(openEntryScreen().getBooleanExtra("is_cold_launch", false));
    }

    @Test
    public void theUpgradeFlagReinstallsAnApkInstallFromItsOwnCopyAndLaunches() throws Exception {
        File apk = new File(app.getCacheDir(), "app.apk");
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        // An install from an APK file records install type 2 for user 0.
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
        // A successful reinstall clears the upgrade flag.
        assertFalse(PluginLauncher.hasUpgradeFlag(app));
        assertEquals(2, MSDocker.pluginManager().getInstallType(pkg, 0));
        // After the reinstall, the container's APK file exists at the recorded path.
        assertTrue(new File(MSDocker.pluginManager().getPackageInfo(pkg, 0, 0).applicationInfo.publicSourceDir).exists());
        assertTrue(created.contains(pkg));

        // A reinstall that fails puts the app's APK back and keeps the flag for the next launch.
        File installed = new File(MSDocker.pluginManager().getPackageInfo(pkg, 0, 0).applicationInfo.publicSourceDir);
        // The installed APK is overwritten so that the reinstall from the app's own copy must
        // fail.
        PluginHelperProviderTest.write(installed, "not an apk");
        PluginLauncher.createUpgradeFlag(app);
        PluginLauncher.installAndLaunch(app, pkg, 0, false, null);
        assertTrue(PluginLauncher.hasUpgradeFlag(app));
        // The file still holds exactly the bytes written before the failed reinstall.
        assertEquals("not an apk", new String(Files.readAllBytes(installed.toPath())));
    }

    /** Sets what onCreate reads from magic-meta.json and resumes; returns the request to the host. */
    private Intent openEntryScreen() throws Exception {
        // A plain activity stands in as the host that receives the screen's requests.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        entry = new AppEnterActivity(host);
        ReflectionHelpers.setField(entry, "pluginPkg", PluginHelperProviderTest.PLUGIN);
        ReflectionHelpers.setField(entry, "userId", 1);
        ReflectionHelpers.setField(entry, "startAllowed", true);
        // onResume is called directly, without going through onCreate.
        entry.onResume();
        // Each of up to 250 rounds sleeps 20 ms and advances the looper by 200 ms. The first
        // activity started from the host is returned as the request.
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent request = shadowOf(host).getNextStartedActivity();
            if (request != null) {
                return request;
            }
        }
        throw new AssertionError("no request to the host");
    }
}
