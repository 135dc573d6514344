package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and two buttons.
 */
public class TitleMessageDoubleButtonAlertDialog extends AlertDialogBase<TitleMessageDoubleButtonAlertDialog> {

    public interface DialogShowResult {
        void showResult(boolean result);
    }

    public TitleMessageDoubleButtonAlertDialog(Context context) {
        super(context);
    }

    /**
     * The listener hears when the user cancels the dialog with the back key.
     */
    public TitleMessageDoubleButtonAlertDialog setCancelable(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    /**
     * Shows the dialog and tells whether it really shows.
     */
    public void show(DialogShowResult result) {
        show();
        result.showResult(isShowing());
    }
}
