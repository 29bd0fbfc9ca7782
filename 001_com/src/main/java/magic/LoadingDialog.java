/*
 * Builds the dialog in code, without a layout file, with a spinner beside a message read from a
 * string resource.
 */
package magic;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int messageId) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        // Turns 16 dp into pixels, e.g. 32 px at density 2.0; the cast drops any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(messageId);
        root.addView(message);
        setContentView(root);
    }
}
