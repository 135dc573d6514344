/*
 * Builds the app's one-button dialog with the given title and message and shows it right away; the
 * caller gets nothing back.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.view.View;

import me.welvelor.hummingbird.widget.TitleMessageSingleButtonAlertDialog;

/**
 * A notice with a title, a message and an OK button.
 */
public class HekrAlert {

    public static void hekrAlert(Context context, String title, String message) {
        final TitleMessageSingleButtonAlertDialog dialog = new TitleMessageSingleButtonAlertDialog(context).builder();
        dialog.setTitle(title);
        dialog.setMsg(message);
        // The button uses the platform's localized OK text, and its listener adds nothing beyond
        // what the dialog itself does on a click.
        dialog.setPositiveButton(context.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }
}
