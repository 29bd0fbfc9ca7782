/*
 * Runs the Robolectric application as the host and, through startPluginProcess, as the plugin's
 * process. It then drives the dkplugin_helper provider, the floating window and the voice row
 * through broadcasts, provider calls, touches and preference writes. State passes between steps
 * through the provider, the Pref store and the FloatingWindowManager singleton. startPluginProcess
 * has to run before a plugin activity is built, because it sets the process name, runs onCreate
 * again and installs the plugin into the container.
 */
package com.qihoo.magic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magic.plugin.floatingwin.BaseFloatingView;
import com.qihoo.magic.plugin.floatingwin.FloatingServiceUtils;
import com.qihoo.magic.plugin.floatingwin.FloatingWindowManager;
import com.qihoo.magic.plugin.floatingwin.MagicFloatingView;
import com.morgoo.droidplugin.hook.handle.PluginInstrumentation;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.voicechange.VoiceChangeWrapper;
import com.tencent.tpshell.Service.FloatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import magic.BundleUtils;
import magic.IRemoteMonitor;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private Application app;
    /**
     * The authority is the app's package name plus ".dkplugin_helper"; every provider call in
     * these tests goes through it.
     */
    private Uri uri;

    /** An activity of the plugin app, as the container runs it. */
    public static class PluginActivity extends Activity {
        @Override
        public String getPackageName() {
            // Code that reads getPackageName from this activity sees the plugin's package instead
            // of the test app's.
            return PluginHelperProviderTest.PLUGIN;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        uri = Uri.parse("content://" + app.getPackageName() + ".dkplugin_helper");
        // Maps this process's uid to the app's package so that a name lookup for the calling uid
        // resolves; one test later remaps it to pose as another app.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
    }

    private Bundle get(String key) {
        // Reads one stored value through the provider's get_key_value call; the returned Bundle
        // holds it under the same key.
        return app.getContentResolver().call(uri, "get_key_value", key, null);
    }

    /** Runs the application's start again as the process the container names after the plugin. */
    private void startPluginProcess() {
        // The process name must be set before onCreate runs again so that the application takes
        // the plugin process's path.
        ShadowApplication.setProcessName(PluginHelperProviderTest.PLUGIN);
        app.onCreate();
        // Puts the plugin on the phone, installs it into the container from the phone's package
        // info, and then sets up its process and Application, in that order.
        PluginHelperProviderTest.installOnPhone(app, PluginHelperProviderTest.PLUGIN);
        MSDocker.pluginManager().installPackageFromSys(
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PluginHelperProviderTest.PLUGIN), 1, null);
        MSDocker.pluginManager().iniProcessAndApplication(PluginHelperProviderTest.PLUGIN, null, null, 1);
    }

    @Test
    public void mainModeHomeKeyAndScreenOffLandInTheStore() {
        // A close-system-dialogs broadcast with reason "homekey" counts as a home press; running
        // the looper lets the receiver store it before the read.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(get("press_home").getBoolean("press_home"));
        // Screen off is stored the same way, under "screen_off".
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(get("screen_off").getBoolean("screen_off"));
    }

    @Test
    public void pluginModeCountsStartedActivitiesAndReportsUseTime() {
        final List<String> events = new ArrayList<>();
        Bundle host = new Bundle();
        // The monitor becomes the report host before the plugin starts, so the first event it gets
        // has to be plugin_app_create.
        BundleUtils.putCallback(host, "binder__", new Monitor() {
            @Override
            public void onEvent(String event) {
                events.add(event);
            }
        });
        app.getContentResolver().call(uri, "init_report", null, host);
        startPluginProcess();
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class).setup();
        // The started-activity count is 1 after setup resumes one activity and 0 after it is
        // paused and stopped.
        assertEquals(1, Pref.getSharedPreferences(DockerApplicationLike.MONITOR_ACTIVITY_PREF_FILE).getInt(DockerApplicationLike.SAC_SP_KEY, -1));
        controller.pause().stop();
        assertEquals(0, Pref.getSharedPreferences(DockerApplicationLike.MONITOR_ACTIVITY_PREF_FILE).getInt(DockerApplicationLike.SAC_SP_KEY, -1));
        boolean reported = false;
        for (String event : events) {
            // At least one event must carry both the use-time name and the plugin's package.
            reported |= event.contains("fenshen_use_time") && event.contains(PluginHelperProviderTest.PLUGIN);
        }
        assertTrue(events.toString(), reported);
        assertTrue(events.toString(), events.get(0).contains("plugin_app_create"));
    }

    @Test
    public void thePluginHooksBearAMissingApplicationAndAStoreThatGivesNoData() throws Exception {
        startPluginProcess();
        // A null Application checks that the post-onCreate hook does not throw.
        PluginInstrumentation.getStubInjector().onPostApplicationOnCreate(null, 1);
        Robolectric.buildActivity(PluginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the provider's private floatWinCallback so that a state change can be fed to it
        // directly.
        IRemoteMonitor callback = ReflectionHelpers.getField(
                app.getContentResolver().acquireContentProviderClient(uri).getLocalContentProvider(), "floatWinCallback");
        // Remaps the calling uid to another package, so the provider sees a caller other than this
        // app.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), "com.other.app");
        // A failed state with an empty Bundle stands for a store that gives no data; the window
        // must still show its left magnet.
        callback.onStateChanged(false, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, FloatingWindowManager.getInstance().getFloatingView()
                .findViewWithTag(MagicFloatingView.TAG_IV_LEFT_MAGNET).getVisibility());
    }

    @Test
    public void floatingWindowSitsAtAThirdSnapsRightWholeAndClosesOverTheDownloadAd() throws Exception {
        startPluginProcess();
        Robolectric.buildActivity(PluginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BaseFloatingView view = FloatingWindowManager.getInstance().getFloatingView();
        View parent = (View) view.getParent();
        // The window starts a third of the way down its parent, within one pixel.
        assertEquals(parent.getHeight() / 3f, view.getY(), 1f);
        assertEquals(View.VISIBLE, view.findViewWithTag(MagicFloatingView.TAG_IV_LEFT_MAGNET).getVisibility());

        // Both ads sent by the host reach the window, each with its own image.
        for (int slot = 0; slot < 2; slot++) {
            Bundle ad = new Bundle();
            // Each slot's ad travels as JSON under "linglongData_" plus the slot index, 0 and then
            // 1.
            ad.putString("linglongData_" + slot, "{\"status\":0,\"command\":\"open\"}");
            app.getContentResolver().call(uri, "action_floatwin_ad", null, ad);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Differing top-left pixels show that the normal and download images hold different
        // bitmaps.
        assertNotEquals(pixel(view, MagicFloatingView.TAG_IV_NORMAL_MAGNET), pixel(view, MagicFloatingView.TAG_IV_DOWN_MAGNET));

        // Released in the right half, the whole window stays on screen.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        // Drags three quarters of the parent's width to the right, well past the middle.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + parent.getWidth() * 3 / 4, at[1] + 1, 0));
        Thread.sleep(200);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + parent.getWidth() * 3 / 4, at[1] + 1, 0));
        // Twenty 30 ms steps, about 600 ms in all, let the posted snap work run on the main
        // looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Snapped right means x equals the parent's width minus the view's width, so the whole
        // window is on screen.
        assertEquals(parent.getWidth() - view.getWidth(), view.getX(), 1f);

        // A click on the close button, beside the download ad, clears both ads and dismisses the
        // window; the next activity gets a new one.
        View close = view.findViewWithTag(MagicFloatingView.TAG_IV_CLOSE_MAGNET);
        close.getLocationOnScreen(at);
        // After the snap, the close button must lie inside the parent's right edge.
        assertTrue(at[0] + close.getWidth() <= parent.getWidth());
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        // Ad slot 0 is cleared to an empty string, not removed.
        assertEquals("", get("floating_win_ad_data_0").getString("floating_win_ad_data_0"));
        // Dismissal detaches the view from its parent.
        assertNull(view.getParent());
        Robolectric.buildActivity(PluginActivity.class).setup();
        // A new activity attaches a floating view again.
        assertNotNull(FloatingWindowManager.getInstance().getFloatingView().getParent());
    }

    private static int pixel(View view, String tag) {
        // Compares by the top-left pixel; each tagged view must hold a BitmapDrawable, or the cast
        // throws.
        return ((BitmapDrawable) ((ImageView) view.findViewWithTag(tag)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void theVoiceRowShowsTheMemberTimeOrTheNoTimeMessage() {
        startPluginProcess();
        Robolectric.buildActivity(PluginActivity.class).setup();
        BaseFloatingView view = FloatingWindowManager.getInstance().getFloatingView();
        // commit writes synchronously, so the values are stored before the voice SDK is started
        // below.
        Pref.getSharedPreferences("voice_config").edit().putBoolean("is_member", true).putLong("member_time", 125)
                .putString("voice_type", "female").commit();
        VoiceChangeWrapper.setBaseInfo(16, 16000, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // 125 seconds shows as minutes and seconds: 2 minutes and 5 seconds give "02:05".
        assertEquals("02:05", ((TextView) view.findViewWithTag("tv_float_win_left_voice_change_time")).getText().toString());
        VoiceChangeWrapper.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping hides the whole voice-change row.
        assertEquals(View.GONE, view.findViewWithTag(MagicFloatingView.TAG_LL_LEFT_MAGNET_VOICE_CHANGE).getVisibility());
        // With zero member time, the row shows the no-remaining-time message instead of a time.
        Pref.getSharedPreferences("voice_config").edit().putLong("member_time", 0).commit();
        VoiceChangeWrapper.setBaseInfo(16, 16000, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(com.asdfghjkl.R.string.voice_change_float_win_error_msg_vc_no_remain_time),
                ((TextView) view.findViewWithTag("tv_left_magnet_voice_change_error_msg")).getText().toString());
    }

    @Test
    public void clickOnTheNormalImageOpensTheHostHelper() {
        startPluginProcess();
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        BaseFloatingView view = FloatingWindowManager.getInstance().getFloatingView();
        ((ViewGroup) activity.getWindow().getDecorView()).layout(0, 0, 1080, 1920);
        view.layout(0, 0, 126, 126);
        View normal = view.findViewWithTag(MagicFloatingView.TAG_IV_NORMAL_MAGNET);
        int[] at = new int[2];
        normal.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        // The tap must start the host's external helper action, with this app's package as
        // plugin_pkg.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.magic.action.external_plugin_app_helper", started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra("plugin_pkg"));
    }

    @Test
    public void aGuardedHelperStartsTheFloatService() {
        // Starting the float must make FloatService the next service started.
        FloatingServiceUtils.startFloat(app);
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Empty bodies for the other monitor methods let each test supply only onEvent.
     */
    abstract static class Monitor extends IRemoteMonitor.Stub {
        public void onProgress2(String pkg, int percent) {
        }

        public void onStateChanged(boolean ok, Bundle extras) {
        }
    }
}
