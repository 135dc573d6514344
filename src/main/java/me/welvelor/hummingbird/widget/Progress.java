/*
 * get builds a bare dialog holding only a ProgressBar, with a transparent window background so no
 * frame shows around it. The caller chooses whether the back key and touches outside cancel it,
 * and cancelListener hears either cancel.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinning progress without a frame, over a dimmed screen.
 */
public class Progress extends Dialog {

    /**
     * Private, so every instance comes from get with its window set up.
     */
    private Progress(Context context) {
        super(context);
    }

    public static Progress get(Context context, boolean cancelable, boolean cancelOnTouchOutside,
                               DialogInterface.OnCancelListener cancelListener) {
        Progress progress = new Progress(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(new ProgressBar(context));
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progress.setCancelable(cancelable);
        progress.setCanceledOnTouchOutside(cancelOnTouchOutside);
        progress.setOnCancelListener(cancelListener);
        return progress;
    }
}
