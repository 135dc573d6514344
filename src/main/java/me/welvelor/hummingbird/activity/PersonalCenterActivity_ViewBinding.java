/*
 * Connects the activity's annotated fields and click handler to views found in a source hierarchy.
 * The constructor assigns ten fields and gives tv_user_location, tv_user_age and tv_user_name
 * debounced listeners that forward to target.onClick. It keeps those three views so that unbind
 * can detach them. unbind nulls the fields and the listeners and can run only once per binding.
 */
package me.welvelor.hummingbird.activity;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;

public class PersonalCenterActivity_ViewBinding<T extends PersonalCenterActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * The three click-target views are held only so that unbind can remove their listeners.
   */
  private View view2131755780;

  private View view2131755483;

  private View view2131755478;

  public PersonalCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the source has no view with that id
    // or the view has the wrong type.
    target.img_bind_qq = Utils.findRequiredViewAsType(source, R.id.img_bind_qq, "field 'img_bind_qq'", ImageView.class);
    target.img_bind_wechat = Utils.findRequiredViewAsType(source, R.id.img_bind_wechat, "field 'img_bind_wechat'", ImageView.class);
    target.img_bind_sina = Utils.findRequiredViewAsType(source, R.id.img_bind_sina, "field 'img_bind_sina'", ImageView.class);
    target.img_bind_twitter = Utils.findRequiredViewAsType(source, R.id.img_bind_twitter, "field 'img_bind_twitter'", ImageView.class);
    target.img_bind_google = Utils.findRequiredViewAsType(source, R.id.img_bind_google, "field 'img_bind_google'", ImageView.class);
    target.img_bind_facebook = Utils.findRequiredViewAsType(source, R.id.img_bind_facebook, "field 'img_bind_facebook'", ImageView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    // tv_user_location is both a field and a click target, so it is found once, cast for the field
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_user_location, "field 'tv_user_location' and method 'onClick'");
    target.tv_user_location = Utils.castView(view, R.id.tv_user_location, "field 'tv_user_location'", TextView.class);
    view2131755780 = view;
    // All three debounced listeners call the same onClick, which picks the action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.title, "field 'appBarLayout'", AppBarLayout.class);
    target.user_center_bind_line = Utils.findRequiredViewAsType(source, R.id.user_center_bind_line, "field 'user_center_bind_line'", ImageView.class);
    // tv_user_age and tv_user_name are only click targets here; the activity assigns both fields
    // itself, and setListeners later replaces the listener on tv_user_name.
    view = Utils.findRequiredView(source, R.id.tv_user_age, "method 'onClick'");
    view2131755483 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_name, "method 'onClick'");
    view2131755478 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, when the held views would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img_bind_qq = null;
    target.img_bind_wechat = null;
    target.img_bind_sina = null;
    target.img_bind_twitter = null;
    target.img_bind_google = null;
    target.img_bind_facebook = null;
    target.tv_status = null;
    target.tv_user_location = null;
    target.appBarLayout = null;
    target.user_center_bind_line = null;

    // Removing the listeners drops the reference each of them holds to the activity.
    view2131755780.setOnClickListener(null);
    view2131755780 = null;
    view2131755483.setOnClickListener(null);
    view2131755483 = null;
    view2131755478.setOnClickListener(null);
    view2131755478 = null;

    this.target = null;
  }
}
