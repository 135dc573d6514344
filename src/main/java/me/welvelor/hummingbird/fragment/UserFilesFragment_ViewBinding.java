/*
 * Finds UserFilesFragment's list and its swipe-to-refresh wrapper in the given view and stores
 * them in the fragment's fields. unbind nulls both fields and the held fragment, so a binding is
 * cleared once and a second unbind throws.
 */
package me.welvelor.hummingbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;

/**
 * Binds the fields of UserFilesFragment. unbind reverses every assignment made here.
 */
public class UserFilesFragment_ViewBinding<T extends UserFilesFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserFilesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The layout id here is sw, which differs from the field's name, so renaming it in the layout
    // breaks this lookup at bind time.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sw, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.swipeRefreshLayout = null;

    this.target = null;
  }
}
