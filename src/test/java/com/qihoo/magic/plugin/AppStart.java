/*
 * Builds an intent from the launch property, opens EnterActivity (or EnterActivity2 when screen is
 * "2") in Robolectric, and runs the main looper. It then prints the intent, any toast, the visible
 * texts of the latest dialog and whether the activity is finishing.
 */
package com.qihoo.magic.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (not part of the test run): opens a screen with the launch intent
 * given in -Dlaunch and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Parts are separated by ';'. Example: launch "action:a.b;extra:n=5;extra:f=true" sets
        // action a.b, an int extra n=5 and a boolean extra f=true. An unset property gives one
        // empty part and leaves ACTION_MAIN.
        for (String part : System.getProperty("launch", "").split(";")) {
            if (part.startsWith("action:")) {
                // 7 is the length of "action:".
                intent.setAction(part.substring(7));
            } else if (part.startsWith("extra:") && part.contains("=")) {
                // 6 is the length of "extra:"; the key ends at the first '=', so a value may
                // itself contain '='.
                String key = part.substring(6, part.indexOf('='));
                String value = part.substring(part.indexOf('=') + 1);
                // The extra's type follows the value's form: true or false become booleans, an
                // optional minus and digits become an int, anything else a string. Digits beyond
                // the int range make parseInt throw.
                if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
                else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
                else intent.putExtra(key, value);
            }
        }
        Class<? extends Activity> screen = "2".equals(System.getProperty("screen")) ? EnterActivity2.class : EnterActivity.class;
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Running queued work first makes toasts and dialogs posted during start visible to the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getSimpleName() + " opened with " + intent.toUri(0));
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("finishing: " + activity.isFinishing());
    }

    private static void print(View view) {
        // Walks the tree depth first, printing visible TextViews in order; hidden ones and
        // non-text leaves print nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
