/*
 * Finds RegisterNewFragment's title bar and status check box in the given view and stores them in
 * the fragment's fields. unbind nulls those fields and drops the held fragment, so a second unbind
 * throws.
 */
package me.welvelor.hummingbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * Binds the fields of RegisterNewFragment. unbind reverses every assignment made here.
 */
public class RegisterNewFragment_ViewBinding<T extends RegisterNewFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RegisterNewFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another class, and the
    // quoted field name goes into that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TitleBar.class);
    target.cbstatus = Utils.findRequiredViewAsType(source, R.id.ti_cbstatus, "field 'cbstatus'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.cbstatus = null;

    this.target = null;
  }
}
