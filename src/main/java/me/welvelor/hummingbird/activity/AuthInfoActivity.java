/*
 * Shows who a single device has been shared with, and lets its owner revoke those grants by
 * swiping a row. The device arrives as a serializable intent extra. initData compares its owner
 * uid with the signed-in user id. For an owned device it loads the grant list into authList, which
 * the adapter renders; for a device shared with this user it only looks up the grantor's name for
 * the header. Swiping a row and confirming the dialog sends a cancel request for that row's
 * grantee, and on success the row is dropped locally instead of the list being reloaded.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.OAuthListBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.adapter.AuthAdapter;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.DensityUtils;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

/**
 * The BaseActivity hooks below fill these fields; deviceBean can stay null when the extra is
 * missing, so every later use of it is guarded.
 */
public class AuthInfoActivity extends BaseActivity {

    private static final String TAG = AuthInfoActivity.class.getSimpleName();
    private DeviceBean deviceBean;
    private HekrUserAction hekrUserAction;
    private SwipeMenuListView swipeMenuListView;
    /**
     * Handed to AuthAdapter in initView; every update changes this same list in place and then
     * calls notifyDataSetChanged, and the field is never reassigned.
     */
    private List<OAuthListBean> authList = new ArrayList<>();
    private AuthAdapter authAdapter;
    private TitleBar titleBar;
    private TextView deviceManage_name_tv;
    private TextView device_share_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        if (intent != null) {
            // The instanceof test leaves deviceBean null when the extra is absent or is not a
            // DeviceBean.
            Serializable extra = getIntent().getSerializableExtra("EXTRA_DEVICE");
            if (extra != null && extra instanceof DeviceBean) {
                deviceBean = (DeviceBean) extra;
            }
        }
        hekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    public void initView() {
        deviceManage_name_tv = findViewById(R.id.deviceManage_name_tv);
        swipeMenuListView = findViewById(R.id.swipeMenuListView);
        titleBar = findViewById(R.id.title);
        device_share_tip = findViewById(R.id.device_share_tip);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtils.dp2px(AuthInfoActivity.this, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete_forever_white_24dp);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        swipeMenuListView.setMenuCreator(creator);
        authAdapter = new AuthAdapter(authList, this);
        swipeMenuListView.setAdapter(authAdapter);

    }

    /**
     * position is the row index captured at swipe time; it picks the grantee to revoke and, once
     * the server confirms, the row to remove from authList.
     */
    private void showCancelAuthDialog(final int position) {
        TitleMessageDoubleButtonAlertDialog dialog = new TitleMessageDoubleButtonAlertDialog(this);
        dialog.builder().setMsg(getString(R.string.activity_authInfo_cancel_title_tip)).setTitle(getString(R.string.config_dialog_tips)).setPositiveButton(getString(R.string.config_action_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                // Revocation combines the current user id, the device's control key and device id,
                // and the chosen row's grantee; the caller has already checked that deviceBean is
                // non-null.
                hekrUserAction.cancelOAuth(AuthInfoActivity.this, TAG, hekrUserAction.getUserId(), deviceBean.getCtrlKey(), authList.get(position).getGrantee(), deviceBean.getDevTid(), new HekrUser.CancelOAuthListener() {
                    @Override
                    public void CancelOAuthSuccess() {
                        dismissProgress();
                        showToast(getString(R.string.activity_auth_info_cancel_success));
                        // The row is removed locally, so no second fetch is needed; the index used
                        // is the one captured when the dialog opened.
                        authList.remove(position);
                        authAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void CancelOauthFail(int errorCode) {
                        dismissProgress();
                        showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                    }
                });
            }
        }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        // set MenuItemClickListener
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the single delete item created in initView; any other index does
                // nothing.
                switch (index) {
                    case 0:
                        if (deviceBean != null) {
                            showCancelAuthDialog(position);
                        } else {
                            Log.e(TAG, "deviceBean is null");
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        if (deviceBean != null) {
            Log.i(TAG, "deviceBean:" + deviceBean.toString());
            // Without an owner uid, control key and device id, neither request can be built, so
            // the screen keeps its layout defaults.
            if (TextUtils.isEmpty(deviceBean.getOwnerUid()) || TextUtils.isEmpty(deviceBean.getCtrlKey()) || TextUtils.isEmpty(deviceBean.getDevTid())) {
                return;
            }
            // Equal ids mean the signed-in user owns the device, so the full grant list is loaded.
            // Otherwise the device was shared to this user, and only the grantor's name is
            // fetched.
            if (TextUtils.equals(deviceBean.getOwnerUid(), hekrUserAction.getUserId())) {
                // its you device
                device_share_tip.setText(getString(R.string.activity_authInfo_deviceShare_tip));
                // The header shows the cached last name of the signed-in user; it is left
                // unchanged when that name is empty.
                if (!TextUtils.isEmpty(hekrUserAction.getUserCache().getLastName())) {
                    deviceManage_name_tv.setText(hekrUserAction.getUserCache().getLastName());
                }
                hekrUserAction.getOAuthList(this, TAG, deviceBean.getOwnerUid(), deviceBean.getCtrlKey(), deviceBean.getDevTid(), new HekrUser.GetOAuthListener() {
                    @Override
                    public void getOAuthListSuccess(List<OAuthListBean> list) {
                        Log.i(TAG,"list:"+list);
                        // Clearing first means a repeated initData call replaces the rows instead
                        // of appending to them.
                        authList.clear();
                        authList.addAll(list);
                        authAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void getOAuthListFail(int errorCode) {
                        Log.e(TAG,"OwnerUid==userId getOAuthList error "+errorCode);
                    }
                });
            } else {
                // shared device
                device_share_tip.setText("");
                // This overload also takes the current user id. Its result never touches authList,
                // so no rows, and therefore no swipe-to-revoke, appear for shared devices.
                hekrUserAction.getOAuthList(this, TAG, deviceBean.getOwnerUid(), deviceBean.getCtrlKey(), deviceBean.getDevTid(),hekrUserAction.getUserId(),new HekrUser.GetOAuthListener() {
                    @Override
                    public void getOAuthListSuccess(List<OAuthListBean> list) {
                        // Only the first grant's grantor name is used. An empty or null list, or a
                        // blank name, keeps the existing header text.
                        if (list != null && !list.isEmpty()){
                            if (!TextUtils.isEmpty(list.get(0).getGrantorName()))
                            deviceManage_name_tv.setText(list.get(0).getGrantorName());
                        }
                    }

                    @Override
                    public void getOAuthListFail(int errorCode) {
                        Log.e(TAG,"OwnerUid!=userId getOAuthList error "+errorCode);
                    }
                });


            }
        } else {
            Log.e(TAG, "initData deviceBean is null");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_auth;
    }

}
