/*
 * Looks up each view of DeviceDetailActivity by id in the given root and stores it in the matching
 * field of the target. unbind sets those fields back to null and drops the target, so a binding
 * can be cleared only once.
 */
package me.welvelor.hummingbird.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;

/**
 * Binds the annotated fields of DeviceDetailActivity: the MAC row and the rows' icons. unbind
 * clears them again.
 */
public class DeviceDetailActivity_ViewBinding<T extends DeviceDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the source or the view is not of the stated
    // class; the quoted text names the field in that error.
    target.layout_mac = Utils.findRequiredViewAsType(source, R.id.layout_mac, "field 'layout_mac'", RelativeLayout.class);
    target.tv_mac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tv_mac'", TextView.class);
    target.mac_img = Utils.findRequiredViewAsType(source, R.id.img_mac, "field 'mac_img'", ImageView.class);
    target.router_image = Utils.findRequiredViewAsType(source, R.id.router_image, "field 'router_image'", ImageView.class);
    target.modify_name_image = Utils.findRequiredViewAsType(source, R.id.modify_name_image, "field 'modify_name_image'", ImageView.class);
    target.device_information_image = Utils.findRequiredViewAsType(source, R.id.device_information_image, "field 'device_information_image'", ImageView.class);
    target.imageView8 = Utils.findRequiredViewAsType(source, R.id.imageView8, "field 'imageView8'", ImageView.class);
    target.auth_image = Utils.findRequiredViewAsType(source, R.id.auth_image, "field 'auth_image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_mac = null;
    target.tv_mac = null;
    target.mac_img = null;
    target.router_image = null;
    target.modify_name_image = null;
    target.device_information_image = null;
    target.imageView8 = null;
    target.auth_image = null;

    // Dropping the target makes the check above fail on any later call.
    this.target = null;
  }
}
