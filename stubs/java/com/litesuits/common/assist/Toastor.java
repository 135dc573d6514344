/*
 * Stand-in for LiteSuits' Toastor: one toast per instance, whose text each call replaces.
 */
package com.litesuits.common.assist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class Toastor {

    private final Context context;
    private Toast toast;

    public Toastor(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressLint("ShowToast")
    public Toast getSingletonToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        return toast;
    }

    public void showSingletonToast(String text) {
        getSingletonToast(text).show();
    }
}
