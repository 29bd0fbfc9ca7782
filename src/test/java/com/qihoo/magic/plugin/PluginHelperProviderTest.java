package com.qihoo.magic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.morgoo.droidplugin.client.IActivityCallback;
import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.msdocker.PluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import magic.BundleUtils;
import magic.IRemoteMonitor;

@RunWith(RobolectricTestRunner.class)
public class PluginHelperProviderTest {
    static final String PLUGIN = "com.tencent.mm";
    private Application app;
    private Uri uri;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        uri = Uri.parse("content://" + app.getPackageName() + ".dkplugin_helper");
        callAs(app.getPackageName());
    }

    private void callAs(String pkg) {
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), pkg);
    }

    private Bundle call(String method, String arg, Bundle extras) {
        return app.getContentResolver().call(uri, method, arg, extras);
    }

    /** The plugin app, as the phone has it. */
    static void installOnPhone(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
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
        call("set_key_value", null, values);
        assertEquals("ad", call("get_key_value", "floating_win_ad_data_0", null).getString("floating_win_ad_data_0"));
        Bundle keys = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        list.add("floating_win_on");
        list.add("missing");
        keys.putStringArrayList("paras", list);
        Bundle result = call("get_keys_values", null, keys);
        assertFalse(result.getBoolean("floating_win_on", true));
        assertFalse(result.containsKey("missing"));
    }

    @Test
    public void callerOfAnotherPackageGetsNull() {
        callAs("com.other.app");
        assertNull(call("apply_patch", null, new Bundle()));
    }

    @Test
    public void virtualLocationIsSetAndDeleted() {
        Bundle location = new Bundle();
        location.putDouble("latitude", 39.9);
        location.putDouble("longitude", 116.4);
        assertTrue(call("set_vir_location", null, location).getBoolean("result"));
        assertNotNull(MSDocker.pluginManager().getFakeLocation(PLUGIN, 1));
        call("delete_vir_location", null, new Bundle());
        assertNull(MSDocker.pluginManager().getFakeLocation(PLUGIN, 1));
    }

    @Test
    public void launchWithNoCallbackInstallsAndStartsThePlugin() {
        installOnPhone(app, PLUGIN);
        final List<String> created = new ArrayList<>();
        Bundle extras = new Bundle();
        BundleUtils.putCallback(extras, "host_callback", new Callback() {
            @Override
            public void onApplicationCreate(String packageName, String className) {
                created.add(packageName);
            }
        });
        call("launch_with_no_callback", null, extras);
        assertNotNull(MSDocker.pluginManager().getPackageInfo(PLUGIN, 0, 1));
        assertEquals(1, MSDocker.pluginManager().getInstallType(PLUGIN, 1));
        assertTrue(created.contains(app.getPackageName()));
    }

    @Test
    public void backupThenRecoverRestoresAChangedFile() throws Exception {
        File data = PluginManager.getAppDataDir(app, PLUGIN, 1);
        File file = new File(data, "files/note.txt");
        file.getParentFile().mkdirs();
        write(file, "original");
        final boolean[] backedUp = new boolean[1];
        Bundle extras = new Bundle();
        BundleUtils.putCallback(extras, "_binder", new IRemoteMonitor.Stub() {
            public void onEvent(String id) {
            }

            public void onProgress2(String pkg, int percent) {
            }

            public void onStateChanged(boolean ok, Bundle result) {
                backedUp[0] = ok;
            }
        });
        assertNotNull(call("data_backup", null, extras).getBinder("server_monitor_binder"));
        assertTrue(backedUp[0]);
        write(file, "changed");
        final boolean[] recovered = new boolean[1];
        Bundle recover = new Bundle();
        BundleUtils.putCallback(recover, "_binder", new IPackageInstallCallback.Stub() {
            public void onStarted(String p) {
            }

            public void onProgress(String p, int i) {
            }

            public void onFinished(String p, boolean ok) {
                recovered[0] = ok;
            }
        });
        call("data_recover", null, recover);
        assertTrue(recovered[0]);
        assertEquals("original", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void applyPatchReportsApplying() throws Exception {
        File tmp = new File(app.getCacheDir(), "patch.tmp");
        write(tmp, "patch");
        Bundle extras = new Bundle();
        extras.putString("tmp", tmp.getAbsolutePath());
        extras.putString("name", "patch_2.apk");
        extras.putLong("size", tmp.length());
        extras.putInt("versionCode", 2);
        assertTrue(call("apply_patch", null, extras).getBoolean("applying"));
        extras.putLong("size", 1);
        assertFalse(call("apply_patch", null, extras).getBoolean("applying"));
    }

    @Test
    public void insertAdStartsTheHostIntent() {
        call("launch_insert_ad", null, new Bundle());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.magic.action.insert_ad_launch", started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra("pkg_name"));
    }

    static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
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

        public boolean onActivityFirstFrame(android.content.pm.ActivityInfo info) {
            return false;
        }

        public boolean onActivityDestroy() {
            return false;
        }
    }
}
