/*
 * Stand-in for SwipeMenuListView: a ListView whose rows show their menu (made by the
 * SwipeMenuCreator) on a swipe to the left and hide it on a swipe to the right; a tap on a menu
 * item reports the row and the item's index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike the library, whose rows slide after the finger with animation, this stub only shows or
 * hides a row's menu once the finger lifts.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private float downX;
    private int downPosition;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            View row = getChildAt(downPosition - getFirstVisiblePosition());
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
                ((ViewGroup) row).getChildAt(1).setVisibility(dx < 0 ? VISIBLE : GONE);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Puts each row of the caller's adapter beside its menu, hidden until the row is swiped.
     */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            // No row is recycled: the wrapped adapter always gets null as its convertView, while
            // the library hands back the row's earlier content view.
            row.addView(adapter.getView(position, null, row),
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            final LinearLayout menuView = new LinearLayout(getContext());
            menuView.setVisibility(GONE);
            final SwipeMenu menu = new SwipeMenu(getContext());
            if (creator != null) {
                creator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView button = new ImageView(getContext());
                button.setImageResource(item.icon);
                button.setBackgroundDrawable(item.background);
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu always hides and the listener's return value is ignored; in the
                        // library, returning true keeps the menu open.
                        menuView.setVisibility(GONE);
                        if (listener != null) {
                            listener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            row.addView(menuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            return row;
        }
    }
}
