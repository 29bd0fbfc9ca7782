/*
 * Builds a dialog entirely in code, with no layout resource: a vertical column holding a title, a
 * message and a row with the cancel and OK buttons. Clicks on both buttons go to the one listener
 * set through setButtonListener. Callers fill in the texts with the setters and can restyle the
 * buttons through the getters.
 */
package magic;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and cancel and confirm buttons.
 */
public class PromptDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final Button cancel;
    private final Button confirm;
    /**
     * Read at click time, so a listener set or replaced after construction still gets the clicks.
     * While it is null, clicks do nothing, and neither button dismisses the dialog here.
     */
    private PromptDialogListener listener;

    public PromptDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated by the cast: density 2.0 gives 32, and 1.5 gives 24.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        // Size in scaled pixels (sp), since setTextSize(float) uses that unit.
        title.setTextSize(18);
        message = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        setContentView(root);
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancelClick();
            }
        });
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirmClick();
            }
        });
    }

    public Button getCancelButton() {
        return cancel;
    }

    public Button getConfirmButton() {
        return confirm;
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }

    public void setMessageText(CharSequence text) {
        message.setText(text);
    }

    public void setButtonListener(PromptDialogListener listener) {
        this.listener = listener;
    }
}
