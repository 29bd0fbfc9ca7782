/*
 * Converts dp values to pixels and looks up the status bar height.
 */
package magic;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Zero when the platform defines no such dimen.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(float dp) {
        // Uses the system display density and rounds: 10 dp at density 1.5 gives 15.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
