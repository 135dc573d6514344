package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * A bar from 0 to 100 while a page loads; the user may cancel it with the back key.
 */
public class WebProgress extends Dialog {

    private final ProgressBar bar;

    public WebProgress(Context context) {
        super(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        setContentView(bar);
        setCanceledOnTouchOutside(false);
    }

    public void setCancelCallback(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
    }
}
