package me.welvelor.hummingbird.widget;

import android.content.Context;

/**
 * A dialog with a title and two buttons.
 */
public class TitleDoubleButtonAlertDialog extends AlertDialogBase<TitleDoubleButtonAlertDialog> {

    public TitleDoubleButtonAlertDialog(Context context) {
        super(context);
    }
}
