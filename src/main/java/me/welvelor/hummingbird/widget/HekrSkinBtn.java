/*
 * Builds the button's background once, in the constructor, from the skin saved at that time, so a
 * later skin change shows only in buttons made afterwards.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import me.welvelor.hummingbird.util.SkinHelper;

/**
 * A button in the skin's colour with white text; darker while pressed, grey while disabled.
 */
public class HekrSkinBtn extends AppCompatButton {

    public HekrSkinBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = ContextCompat.getColor(context, SkinHelper.getTextColor());
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling the HSV value by 0.7 darkens the pressed colour while keeping its hue.
        hsv[2] *= 0.7f;
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable takes the first state that matches, so disabled wins over pressed,
        // and the empty state set added last matches everything else.
        background.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.LTGRAY));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(hsv)));
        background.addState(new int[0], new ColorDrawable(color));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
    }
}
