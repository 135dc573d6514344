/*
 * Shows the input field held by the base dialog's layout and hands it out through getInput, which
 * gives null until builder has run.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * A dialog with a title, a text input and two buttons.
 */
public class TitleInputDoubleButtonAlertDialog extends AlertDialogBase<TitleInputDoubleButtonAlertDialog> {

    public TitleInputDoubleButtonAlertDialog(Context context) {
        super(context);
    }

    @Override
    public TitleInputDoubleButtonAlertDialog builder() {
        super.builder();
        // The base builder fills input, so showing it has to follow that call.
        input.setVisibility(View.VISIBLE);
        return this;
    }

    public EditText getInput() {
        return input;
    }
}
