/*
 * Builds one dialog from an inflated layout and lets each subclass chain its setters, since every
 * setter returns the subclass type through the self-typed parameter. builder must run first: it
 * fills the view fields and creates the Dialog, so a setter, show, dismiss or isShowing called
 * before it meets null fields. setMsg and the button setters also make their view visible.
 * Subclasses reach the dialog and input fields directly.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import me.welvelor.hummingbird.R;

/**
 * The frame of the Title*AlertDialogs: a title, a message or an input, and one or two buttons. A
 * button closes the dialog, then calls its listener.
 */
abstract class AlertDialogBase<T extends AlertDialogBase<T>> {

    private final Context context;
    Dialog dialog;
    private TextView title;
    private TextView msg;
    EditText input;
    private Button positive;
    private Button negative;

    AlertDialogBase(Context context) {
        this.context = context;
    }

    /**
     * The unchecked cast holds because each subclass names itself as T, as in extends
     * AlertDialogBase<TitleInputDoubleButtonAlertDialog>.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T builder() {
        // Inflated with a null parent, so the Dialog's window, not a parent view, holds the root
        // once setContentView runs.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        title = view.findViewById(R.id.tv_dialog_title);
        msg = view.findViewById(R.id.tv_dialog_msg);
        input = view.findViewById(R.id.et_dialog_input);
        positive = view.findViewById(R.id.btn_dialog_positive);
        negative = view.findViewById(R.id.btn_dialog_negative);
        dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, which is why it sits between the
        // Dialog's creation and its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return self();
    }

    public T setTitle(String text) {
        title.setText(text);
        return self();
    }

    public T setMsg(String text) {
        msg.setText(text);
        msg.setVisibility(View.VISIBLE);
        return self();
    }

    public T setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positive, text, listener);
        return self();
    }

    public T setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negative, text, listener);
        return self();
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the listener runs; a null listener makes the
                // button only close the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
