/*
 * Stand-in for the SlidingMenu library: a layout whose first child is the content and whose second
 * child is the menu, shown over the content's left side while the menu is open.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(GONE);
        }
    }

    public boolean isMenuShowing() {
        return getChildCount() > 1 && getChildAt(1).getVisibility() == VISIBLE;
    }

    public void showMenu() {
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(VISIBLE);
        }
    }

    public void showContent() {
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(GONE);
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}
