/*
 * One callback per PromptDialog button, called when that button is clicked.
 */
package magic;

public interface PromptDialogListener {
    void onCancelClick();

    void onConfirmClick();
}
