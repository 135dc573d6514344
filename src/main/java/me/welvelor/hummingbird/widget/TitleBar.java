/*
 * Inflates its own layout into itself, then takes the title from the layout's android:text and the
 * background from the saved skin. The back button does nothing until setBack gives it a listener.
 * resetColor reads the skin only when called, so it must run again after a skin change.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

/**
 * A screen's title bar in the skin's colour: a back button and the title, which the layout gives
 * as android:text.
 */
public class TitleBar extends RelativeLayout {

    public interface BackListener {
        void click();
    }

    private final TextView tvTitle;
    private final View back;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        tvTitle = findViewById(R.id.tv_title_bar_title);
        back = findViewById(R.id.tv_title_bar_back);
        // Reads only android:text from the view's attributes; when the layout leaves it out the
        // title gets null and shows empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        tvTitle.setText(a.getText(0));
        // recycle hands the TypedArray back to the system, so it is not read after this line.
        a.recycle();
        resetColor();
    }

    public void setBack(final BackListener listener) {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Takes the colour of the skin now in use.
     */
    public void resetColor() {
        setBackgroundResource(SkinHelper.getTextColor());
    }
}
