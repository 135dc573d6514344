package me.welvelor.hummingbird.widget;

import android.content.Context;

/**
 * A dialog with a title, a message and one button.
 */
public class TitleMessageSingleButtonAlertDialog extends AlertDialogBase<TitleMessageSingleButtonAlertDialog> {

    public TitleMessageSingleButtonAlertDialog(Context context) {
        super(context);
    }
}
