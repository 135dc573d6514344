/*
 * Stand-in for PickerView 3's OptionsPickerView: the caller's layout (its own buttons) over one
 * wheel of options (a NumberPicker), shown at the bottom of the activity or as a dialog;
 * returnData() reports the option under the wheel to the select listener.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

/**
 * Unlike the library, which can link up to three wheels and animates in and out, this stub has one
 * wheel and no animation, so options2 and options3 always come back as 0.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean dialog;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final LinearLayout root;
    private final NumberPicker wheel;
    private Dialog dialog;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setClickable(true);
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(builder.context).inflate(builder.layoutRes, root, false);
            root.addView(custom);
            if (builder.customListener != null) {
                builder.customListener.customLayout(custom);
            }
        }
        wheel = new NumberPicker(builder.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        root.addView(wheel);
    }

    public void setPicker(List<T> options) {
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(options.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.length - 1));
        wheel.setDisplayedValues(names.length > 0 ? names : null);
    }

    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    public void show() {
        if (builder.dialog || !(builder.context instanceof Activity)) {
            if (dialog == null) {
                dialog = new Dialog(builder.context);
                dialog.setContentView(root);
            }
            dialog.show();
        } else if (root.getParent() == null) {
            ViewGroup content = ((Activity) builder.context).findViewById(android.R.id.content);
            content.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void returnData() {
        // The view passed on is the whole picker, whereas the library passes the view that was
        // clicked.
        builder.listener.onOptionsSelect(wheel.getValue(), 0, 0, root);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
