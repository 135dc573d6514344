/*
 * After each scroll, passes the listener the first attached child and that child's adapter
 * position.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that tells which item is first in view each time it scrolls.
 */
public class MyRecyclerView extends RecyclerView {

    public interface OnItemScrollChangeListener {
        void onChange(View view, int position);
    }

    private OnItemScrollChangeListener listener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Child 0 is the first laid-out child, which can be partly scrolled out of view; it is
        // null when the list has no children, and its position can be NO_POSITION while it is
        // being removed.
        View first = getChildAt(0);
        if (listener != null && first != null) {
            listener.onChange(first, getChildAdapterPosition(first));
        }
    }
}
