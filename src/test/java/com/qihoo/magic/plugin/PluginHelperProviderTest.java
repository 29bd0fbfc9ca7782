/*
 * Robolectric tests that drive the plugin helper content provider through ContentResolver.call,
 * each with a method name, an optional argument and a Bundle of extras. Results are checked in the
 * returned Bundle, in the container's plugin manager, on disk, or through binder callbacks that
 * the test puts into the extras. setUp gives the process uid the test app's own package name, so
 * every call appears to come from the app itself until a test changes it. installOnPhone fakes an
 * app on the phone with a launcher activity. Finished and Callback record what the provider
 * reports back, and the two-argument call overload places a Finished under the key each method
 * reads.
 */
package com.qihoo.magic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.msdocker.PluginManager;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.tencent.tinker.lib.tinker.Tinker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import magic.BundleUtils;
import magic.IRemoteMonitor;
import magic.TinkerPathHelper;

@RunWith(RobolectricTestRunner.class)
public class PluginHelperProviderTest {
    /**
     * The virtual location, launch, backup and transfer tests find their effects under this
     * package and user 1 without passing either, so the provider's default target has to match
     * both.
     */
    static final String PLUGIN = "com.tencent.mm";
    private Application app;
    private Uri uri;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider is reached only through this authority, which is built from the test app's
        // package name plus ".dkplugin_helper".
        uri = Uri.parse("content://" + app.getPackageName() + ".dkplugin_helper");
        // The provider checks which package is calling, as callerOfAnotherPackageGetsNull shows,
        // so each test starts out calling as the app itself.
        callAs(app.getPackageName());
    }

    private void callAs(String pkg) {
        // The provider runs in the test's own process, so the caller it sees is Process.myUid().
        // The shadow package manager then reports pkg as that uid's name.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), pkg);
    }

    private Bundle call(String method, String arg, Bundle extras) {
        // The result is null when the provider refuses the caller.
        return app.getContentResolver().call(uri, method, arg, extras);
    }

    /** The plugin app, as the phone has it. */
    static void installOnPhone(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // This registers the package so that package manager lookups of pkg succeed.
        shadowOf(app.getPackageManager()).installPackage(info);
        // A ResolveInfo for this launcher intent lets code that queries the MAIN/LAUNCHER intent
        // for pkg find the activity pkg + ".Launcher". Without it, the package would have no
        // launchable activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Launcher";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
    }

    @Test
    public void keyValuesAreStoredAndReadBack() {
        Bundle values = new Bundle();
        values.putString("floating_win_ad_data_0", "ad");
        values.putBoolean("floating_win_on", false);
        // Every entry of the extras Bundle is stored, whatever its type: here one String and one
        // boolean.
        call("set_key_value", null, values);
        // get_key_value takes the key as its argument and returns a Bundle that holds the value
        // under that same key.
        assertEquals("ad", call("get_key_value", "floating_win_ad_data_0", null).getString("floating_win_ad_data_0"));
        Bundle keys = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        list.add("floating_win_on");
        list.add("missing");
        // get_keys_values reads the list of keys from "paras".
        keys.putStringArrayList("paras", list);
        Bundle result = call("get_keys_values", null, keys);
        // The default is true, so the assertion passes only if the stored false really came back
        // rather than a missing key falling back to the default.
        assertFalse(result.getBoolean("floating_win_on", true));
        // A key that was never stored is left out of the result rather than returned empty.
        assertFalse(result.containsKey("missing"));
    }

    @Test
    public void callerOfAnotherPackageGetsNull() {
        callAs("com.other.app");
        // A permitted caller always gets a Bundle back from apply_patch (see the Tinker test), so
        // null shows the call was refused before any work was done.
        assertNull(call("apply_patch", null, new Bundle()));
    }

    @Test
    public void virtualLocationIsSetAndDeleted() {
        Bundle location = new Bundle();
        location.putDouble("latitude", 39.9);
        location.putDouble("longitude", 116.4);
        // The extras name neither a package nor a user, yet the location lands on PLUGIN for user
        // 1.
        assertTrue(call("set_vir_location", null, location).getBoolean("result"));
        assertNotNull(MSDocker.pluginManager().getFakeLocation(PLUGIN, 1));
        // An empty Bundle is enough to delete the location set above.
        call("delete_vir_location", null, new Bundle());
        assertNull(MSDocker.pluginManager().getFakeLocation(PLUGIN, 1));
    }

    @Test
    public void launchWithNoCallbackInstallsAndStartsThePlugin() {
        installOnPhone(app, PLUGIN);
        final List<String> created = new ArrayList<>();
        Bundle extras = new Bundle();
        // The provider reads the activity callback from extras under "host_callback".
        BundleUtils.putCallback(extras, "host_callback", new Callback() {
            @Override
            public void onApplicationCreate(String packageName, String className) {
                created.add(packageName);
            }
        });
        call("launch_with_no_callback", null, extras);
        assertNotNull(MSDocker.pluginManager().getPackageInfo(PLUGIN, 0, 1));
        // Type 1 is what launching an app found on the phone records here; an install from an APK
        // file in ScreensTest records 2.
        assertEquals(1, MSDocker.pluginManager().getInstallType(PLUGIN, 1));
        // The application-created event carries the host's own package name here, not PLUGIN.
        assertTrue(created.contains(app.getPackageName()));
    }

    @Test
    public void backupThenRecoverRestoresTheDataAsItWas() throws Exception {
        // This is the data directory of PLUGIN for user 1, the one that data_backup and
        // data_recover act on.
        File data = PluginManager.getAppDataDir(app, PLUGIN, 1);
        // With nothing in the data directory yet, the backup does not report success.
        assertFalse(backup(new Bundle()));
        File file = new File(data, "files/note.txt");
        file.getParentFile().mkdirs();
        write(file, "original");
        assertTrue(backup(new Bundle()));
        // Both the change to the backed-up file and a new file made after the backup must be
        // undone by the recover.
        write(file, "changed");
        File added = new File(data, "files/added.txt");
        write(added, "added");
        // data_recover reports through onFinished exactly once, with true.
        assertEquals(Collections.singletonList(true), call("data_recover", new Bundle()).results);
        assertEquals("original", new String(Files.readAllBytes(file.toPath())));
        // Recovering replaces the directory contents instead of merging them, so a file created
        // after the backup is deleted.
        assertFalse(added.exists());
        Bundle plainFile = new Bundle();
        plainFile.putString("path", file.getAbsolutePath());
        // A "path" naming a plain file that is not a backup makes the recover fail, and it leaves
        // that file in place.
        assertEquals(Collections.singletonList(false), call("data_recover", plainFile).results);
        assertTrue(file.exists());
    }

    private boolean backup(Bundle extras) {
        // The array is a box that the anonymous callback can write into.
        final boolean[] backedUp = new boolean[1];
        BundleUtils.putCallback(extras, "_binder", new IRemoteMonitor.Stub() {
            public void onEvent(String id) {
            }

            public void onProgress2(String pkg, int percent) {
            }

            public void onStateChanged(boolean ok, Bundle result) {
                backedUp[0] = ok;
            }
        });
        // backedUp is read as soon as the call returns. The callback is a local Binder stub, so
        // only an onStateChanged made before data_backup returns is counted.
        assertNotNull(call("data_backup", null, extras).getBinder("server_monitor_binder"));
        return backedUp[0];
    }

    /** Calls the provider with a Finished callback under the given key, and returns it. */
    private Finished call(String method, Bundle extras) {
        // Most callers read results right after the call returns, which relies on onFinished
        // having run before the call returns. The update test waits on done instead.
        Finished finished = new Finished();
        // data_recover reads its callback under "_binder"; data_transfer and the other methods
        // read it under "binder__".
        BundleUtils.putCallback(extras, method.equals("data_recover") ? "_binder" : "binder__", finished);
        call(method, null, extras);
        return finished;
    }

    @Test
    public void dataTransferUnpacksAZipAndRefusesAnythingElseBeforeFormatting() throws Exception {
        installOnPhone(app, PLUGIN);
        File tmp = new File(app.getCacheDir(), "data.zip");
        // The archive holds one entry, files/note.txt, which is unpacked relative to PLUGIN's data
        // directory for user 1.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp))) {
            zip.putNextEntry(new ZipEntry("files/note.txt"));
            zip.write("sent".getBytes());
        }
        File note = new File(PluginManager.getAppDataDir(app, PLUGIN, 1), "files/note.txt");
        assertEquals(Collections.singletonList(true), transfer(tmp).results);
        assertEquals("sent", new String(Files.readAllBytes(note.toPath())));
        // The same file now holds text, so it is no longer a valid zip.
        write(tmp, "not a zip");
        assertEquals(Collections.singletonList(false), transfer(tmp).results);
        // The note is still there, so a transfer that is refused never reaches the formatting step
        // that format=true asks for.
        assertTrue(note.exists());
    }

    private Finished transfer(File tmp) {
        Bundle extras = new Bundle();
        extras.putString("tmp", tmp.getAbsolutePath());
        extras.putString("name", "data.zip");
        // This is the file's real length. The patch test shows that a size which does not match
        // the file is refused.
        extras.putLong("size", tmp.length());
        extras.putBoolean("format", true);
        return call("data_transfer", extras);
    }

    @Test
    public void anUpdateWithTheApkOfAnotherPackageIsRefused() throws Exception {
        installOnPhone(app, PLUGIN);
        // Launching first puts PLUGIN into the container with install type 1, so there is
        // something for the update to replace.
        call("launch_with_no_callback", null, new Bundle());
        Bundle extras = new Bundle();
        extras.putString("action", "update_install_plugin_to_download_plugin");
        // The test app's packaged resources serve as the APK. Its package is not PLUGIN, as the
        // test name requires.
        extras.putParcelable("apk_fd", ParcelFileDescriptor.open(new File("target/resources.ap_"),
                ParcelFileDescriptor.MODE_READ_ONLY));
        Finished finished = call("data_transfer", extras);
        // This path reports on another thread, so the test waits up to 10 seconds for onFinished.
        assertTrue(finished.done.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(false), finished.results);
        // The install type is unchanged, so the plugin was not replaced.
        assertEquals(1, MSDocker.pluginManager().getInstallType(PLUGIN, 1));
    }

    @Test
    public void aFileThatIsNotAPatchIsRefusedByTinkersPatchService() throws Exception {
        // Tinker is installed once a process: bind it to this test's application.
        ReflectionHelpers.setStaticField(Tinker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Tinker.class, "sInstalled", false);
        // The path helper is bound to the application context that the Tinker patch service will
        // use.
        TinkerPathHelper.init(DockerApplicationLike.getAppContext());
        File tmp = new File(app.getCacheDir(), "patch.tmp");
        write(tmp, "patch");
        Bundle extras = new Bundle();
        extras.putString("tmp", tmp.getAbsolutePath());
        extras.putString("name", "patch_2.apk");
        // The file holds the five bytes of "patch", so a size of 1 does not match. The provider
        // refuses at once with applying false, and no callback is needed.
        extras.putLong("size", 1);
        assertFalse(call("apply_patch", null, extras).getBoolean("applying"));
        extras.putLong("size", tmp.length());
        Finished finished = new Finished();
        BundleUtils.putCallback(extras, "binder__", finished);
        assertTrue(call("apply_patch", null, extras).getBoolean("applying"));
        // Robolectric only records the services that were started. Each IntentService among them
        // is built and its intent handled here on the test thread; other services are skipped.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
            }
        }
        // This runs anything the patch service posted to the main thread, so that onFinished has
        // been called before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The file's content is not a patch, so Tinker reports failure exactly once.
        assertEquals(Collections.singletonList(false), finished.results);
    }

    @Test
    public void insertAdStartsTheHostIntent() {
        call("launch_insert_ad", null, new Bundle());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.magic.action.insert_ad_launch", started.getAction());
        // The started intent names the calling package, here the app itself, under "pkg_name".
        assertEquals(app.getPackageName(), started.getStringExtra("pkg_name"));
    }

    @Test
    public void theInOperationAdReturnsAtOnceAndOpensAfterItsWaitOnceAnActivityStarted() {
        // The value is committed before the call so the provider sees it when it decides whether
        // to show the ad.
        Pref.getSharedPreferences("monitor_activity_pref_file").edit().putInt("sac_sp_key", 1).commit();
        Bundle extras = new Bundle();
        // The wait is 2 seconds: nothing has started after 1 second of main-looper time, and the
        // activity starts by the second.
        extras.putInt("wait_time", 2);
        // The call returns without waiting. The ad is posted with a delay on the main looper.
        call("start_in_operation_ad", null, extras);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("com.qihoo.magic.ad.plugin_show_activity", shadowOf(app).getNextStartedActivity().getAction());
    }

    static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /** Records what an install callback is told at the end. */
    static class Finished extends IPackageInstallCallback.Stub {
        /**
         * A list rather than a flag lets tests assert that onFinished came exactly once, as a
         * singleton list.
         */
        final List<Boolean> results = new ArrayList<>();
        /**
         * The latch is counted down on the first onFinished, for the paths that report after the
         * call has returned.
         */
        final CountDownLatch done = new CountDownLatch(1);

        public void onStarted(String p) {
        }

        public void onProgress(String p, int i) {
        }

        public void onFinished(String p, boolean ok) {
            results.add(ok);
            done.countDown();
        }
    }

    /** An activity callback that ignores what a test does not look at. */
    static class Callback extends IActivityCallback.Stub {
        public void onLaunchActivity() {
        }

        public void onColdLaunch(boolean cold, Intent intent, String pkg, String cls, boolean full) {
        }

        public void onApplicationCreate(String packageName, String className) {
        }

        public void onActivityCreate() {
        }

        public void onActivityResume() {
        }

        /**
         * false is returned from both boolean callbacks.
         */
        public boolean onActivityFirstFrame(android.content.pm.ActivityInfo info) {
            return false;
        }

        public boolean onActivityDestroy() {
            return false;
        }
    }
}
