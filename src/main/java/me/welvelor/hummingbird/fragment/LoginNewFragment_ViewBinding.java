/*
 * Binds LoginNewFragment's four view fields and routes clicks on tv_reset_pwd and btn_login to its
 * OnClick through debouncing listeners; unbind reverses all of it.
 */
package me.welvelor.hummingbird.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.widget.TitleBar;

public class LoginNewFragment_ViewBinding<T extends LoginNewFragment> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept so that unbind can detach their listeners.
   */
  private View view2131755584;

  private View view2131755583;

  @UiThread
  public LoginNewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or has the wrong type, and the quoted
    // field name appears in the message.
    target.et_user_name = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'et_user_name'", EditText.class);
    target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", EditText.class);
    target.cbstatus = Utils.findRequiredViewAsType(source, R.id.ti_cbstatus, "field 'cbstatus'", CheckBox.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TitleBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_reset_pwd, "method 'OnClick'");
    view2131755584 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'OnClick'");
    view2131755583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_user_name = null;
    target.et_pwd = null;
    target.cbstatus = null;
    target.title = null;

    view2131755584.setOnClickListener(null);
    view2131755584 = null;
    view2131755583.setOnClickListener(null);
    view2131755583 = null;

    this.target = null;
  }
}
