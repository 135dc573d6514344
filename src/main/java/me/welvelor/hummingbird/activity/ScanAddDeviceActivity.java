/*
 * Binds one device, named by the devTid and bindKey intent extras, to the current user and shows
 * the outcome on a result screen. initData checks the extras, resets the screen through
 * startConfigUI and then calls config. The SDK callbacks in config add entries to the shared lists
 * m_Data, successConfigDevice and failConfigDevice and refresh the horizontal list. The result
 * screen is chosen by stopAnimation, which is called either by a 3000 ms timer or by the Complete
 * button; isShowAnimation stops the timer from acting once Complete was pressed. btnSwitch turns a
 * UI status into a visibility pattern that widgetStateSet applies, and Scan again reruns
 * startConfigUI and config, which empties the lists first.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.DeviceStatusBean;
import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hekrsdk.util.BaseHttpUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.adapter.GalleryAdapter;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.widget.ConfirmView;
import me.welvelor.hummingbird.widget.MyRecyclerView;

public class ScanAddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ScanAddDeviceActivity";
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnable posted
     * in startConfigUI runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * UI status codes read only by btnSwitch; each one selects a fixed set of visible buttons and
     * help links.
     */
    private static final int UI_STATUS_DEFAULT = 0;
    private static final int UI_STATUS_COMPLETE_VISIBLE = 1;
    private static final int UI_STATUS_BACK_TO_HOME_VISIBLE = 2;
    private static final int UI_STATUS_AGAIN_VISIBLE = 3;
    private ConfirmView confirmView;
    private ImageView config_back_dialog_img;
    private MyRecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private TextView config_tip_tv;
    private TextView discover_fail_click_here_tv;
    private Button config_fail_click_here_tv;
    private Button backToHome;
    private Button complete;
    private Button again;
    /**
     * Every result row, success or failure, in the order it arrived; passed to GalleryAdapter in
     * initView, and each addition is followed by notifyDataSetChanged.
     */
    private List<NewDeviceBean> m_Data = new CopyOnWriteArrayList<>();
    /**
     * Filled by bindDeviceSuccess; whether it is empty decides between the success and the fail
     * result screen in stopAnimation.
     */
    private List<NewDeviceBean> successConfigDevice = new CopyOnWriteArrayList<>(); // 配置成功
    /**
     * Filled when the device is already bound and cannot be force-bound; sent to
     * QuestionSolveActivity as a Serializable extra, which works because ArrayList is
     * Serializable.
     */
    private List<NewDeviceBean> failConfigDevice = new ArrayList<>(); // 配置失败
    /**
     * Set to the size of successConfigDevice after each successful bind.
     */
    private int connectSuccessDeviceCount = 0;
    private String devTid;
    private String bindKey;
    /**
     * Reset to false by every startConfigUI and set to true by the Complete button; the fallback
     * timer reads it to decide whether to act.
     */
    private AtomicBoolean isShowAnimation = new AtomicBoolean(false);
    private HekrUserAction hekrUserAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        // Either extra may be null or empty; initData checks both before anything is sent.
        devTid = intent.getStringExtra("devTid");
        bindKey = intent.getStringExtra("bindKey");
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_scan_add_device;
    }

    @Override
    public void initView() {
        config_back_dialog_img = findViewById(R.id.scan_config_dialog_back);
        backToHome = findViewById(R.id.scan_back_to_home);
        complete = findViewById(R.id.scan_complete);
        again = findViewById(R.id.scan_again);
        config_fail_click_here_tv = findViewById(R.id.scan_config_fail_click_here_tv);
        config_tip_tv = findViewById(R.id.scan_config_tip_tv);
        discover_fail_click_here_tv = findViewById(R.id.scan_config_discover_all_fail_click_here_tv);
        confirmView = findViewById(R.id.scan_confirmView);

        mRecyclerView = findViewById(R.id.scan_id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the result rows out side by side.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(this,m_Data);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setListeners() {
        if (config_back_dialog_img != null) {
            config_back_dialog_img.setOnClickListener(this);
        }
        if (backToHome != null) {
            backToHome.setOnClickListener(this);
        }
        if (complete != null) {
            complete.setOnClickListener(this);
        }
        if (again != null) {
            again.setOnClickListener(this);
        }
        if (config_fail_click_here_tv != null) {
            config_fail_click_here_tv.setOnClickListener(this);
        }
        if (discover_fail_click_here_tv != null) {
            discover_fail_click_here_tv.setOnClickListener(this);
        }
        mRecyclerView.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onChange(View view, int position) {
            }
        });
        mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    @Override
    public void initData() {
        // TextUtils.isEmpty is true for both null and "", so a missing extra and a blank extra end
        // the screen in the same way.
        if (TextUtils.isEmpty(devTid) || TextUtils.isEmpty(bindKey)) {
            Snackbar.make(config_tip_tv, "devTid or bindKey is null", Snackbar.LENGTH_LONG).show();
            finish();
            return;
        }
        if (hekrUserAction == null) {
            // Created once and reused when Scan again calls config a second time.
            hekrUserAction = HekrUserAction.getInstance(this);
        }
        startConfigUI();
        config();
    }

    /**
     * Chooses the arguments for widgetStateSet, in the order Complete, Back to home, Again,
     * discover-fail link, config-fail link. DEFAULT also hides the list. COMPLETE shows the
     * config-fail link when there are failures. BACK_TO_HOME shows the discover-fail link when
     * there are none and the config-fail link otherwise.
     */
    private void btnSwitch(int status) {
        switch (status) {
            case UI_STATUS_DEFAULT:
                Log.i(TAG, "UI_STATUS_DEFAULT");
                widgetStateSet(0, 0, 0, 0, 0);
                mRecyclerView.setVisibility(View.GONE);
                break;
            case UI_STATUS_COMPLETE_VISIBLE:
                Log.i(TAG, "UI_STATUS_COMPLETE_VISIBLE");
                if (!failConfigDevice.isEmpty()) {
                    widgetStateSet(1, 0, 0, 0, 1);
                } else {
                    widgetStateSet(1, 0, 0, 0, 0);
                }
                break;
            case UI_STATUS_BACK_TO_HOME_VISIBLE:
                Log.i(TAG, "UI_STATUS_BACK_TO_HOME_VISIBLE");
                if (failConfigDevice == null || failConfigDevice.isEmpty()) {
                    widgetStateSet(0, 1, 0, 1, 0);
                } else {
                    widgetStateSet(0, 1, 0, 0, 1);
                }
                break;
            case UI_STATUS_AGAIN_VISIBLE:
                Log.i(TAG, "UI_STATUS_AGAIN_VISIBLE");
                widgetStateSet(0, 0, 1, 1, 0);
                break;
            default:
                break;
        }
    }

    /**
     * A flag of 1 shows a widget and any other value hides it; the three buttons also have their
     * clickability toggled, while the two links only change visibility. For example, (1,0,0,0,1)
     * shows Complete and the config-fail link only.
     */
    private void widgetStateSet(int compete, int back2home, int again, int dis_fail_tv, int config_fail_tv) {
        if (compete == 1) {
            complete.setVisibility(View.VISIBLE);
            complete.setClickable(true);
        } else {
            complete.setVisibility(View.GONE);
            complete.setClickable(false);
        }
        if (back2home == 1) {
            backToHome.setVisibility(View.VISIBLE);
            backToHome.setClickable(true);
        } else {
            backToHome.setVisibility(View.GONE);
            backToHome.setClickable(false);
        }
        if (again == 1) {
            this.again.setVisibility(View.VISIBLE);
            this.again.setClickable(true);
        } else {
            this.again.setVisibility(View.GONE);
            this.again.setClickable(false);
        }
        if (dis_fail_tv == 1) {
            discover_fail_click_here_tv.setVisibility(View.VISIBLE);
        } else {
            discover_fail_click_here_tv.setVisibility(View.GONE);
        }
        if (config_fail_tv == 1) {
            config_fail_click_here_tv.setVisibility(View.VISIBLE);
        } else {
            config_fail_click_here_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the screen to the in-progress state and empties all three lists, so results from an
     * earlier attempt never mix with new ones.
     */
    private void startConfigUI() {
        isShowAnimation.set(false);
        confirmView.animatedWithState(ConfirmView.State.Progressing);
        config_tip_tv.setText(getResources().getString(R.string.activity_config_connecting));
        m_Data.clear();
        successConfigDevice.clear();
        failConfigDevice.clear();
        btnSwitch(UI_STATUS_DEFAULT);
        // Fallback timer: after 3000 ms the result screen is shown with the Complete button,
        // unless Complete was already pressed. Pressing Complete sets isShowAnimation, and the
        // timer then does nothing. The outcome depends only on what the lists hold when the timer
        // fires.
        // An earlier attempt's timer, still pending, is dropped.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowAnimation.get()) {
                    stopAnimation(1);
                }
            }
        }, 3000);
    }

    /**
     * Type 1 comes from the timer and shows Complete; any other type, such as 2 from the Complete
     * button, shows Back to home. Both apply only when a bind succeeded; otherwise the Again state
     * and the fail animation are shown.
     */
    private void stopAnimation(int type) {
        if (!successConfigDevice.isEmpty()) {
            if (type == 1) {
                btnSwitch(UI_STATUS_COMPLETE_VISIBLE);
            } else {
                btnSwitch(UI_STATUS_BACK_TO_HOME_VISIBLE);
            }
            confirmView.animatedWithState(ConfirmView.State.Success);
            config_tip_tv.setText(getString(R.string.activity_device_link_connect_device_number_tip));
        } else {
            btnSwitch(UI_STATUS_AGAIN_VISIBLE);
            confirmView.animatedWithState(ConfirmView.State.Fail);
            config_tip_tv.setText(R.string.activity_scan_add_device_error_tip);
        }
        // Overrides the links that btnSwitch just set. Example: the timer fires with no success
        // and one failure, btnSwitch(AGAIN) shows the discover-fail link, and these lines swap it
        // for the config-fail link.
        if (!failConfigDevice.isEmpty()) {
            discover_fail_click_here_tv.setVisibility(View.GONE);
            config_fail_click_here_tv.setVisibility(View.VISIBLE);
        } else {
            discover_fail_click_here_tv.setVisibility(View.VISIBLE);
            config_fail_click_here_tv.setVisibility(View.GONE);
        }
    }

    private void config(){
        hekrUserAction.deviceBindStatusAndBind(this, TAG, devTid, bindKey, new HekrUser.GetBindStatusAndBindListener() {
            @Override
            public void getStatusSuccess(List<DeviceStatusBean> list) {
                // Only the first status entry is read.
                final DeviceStatusBean deviceStatusBean = list.get(0);
                Log.i(TAG, "deviceStatusBean:" + deviceStatusBean.toString());
                // Only a device that is bound to a user and not force-bindable is handled here, by
                // looking up its owner and recording a failure; in every other case this callback
                // adds nothing.
                if (!deviceStatusBean.isForceBind() && deviceStatusBean.isBindToUser()) {
                    //不可强绑已绑定
                    Log.i(TAG, "不可强绑");
                    hekrUserAction.queryOwner(ScanAddDeviceActivity.this, TAG, devTid,
                                bindKey, new HekrUser.GetQueryOwnerListener() {
                                    @Override
                                    public void queryOwnerSuccess(String owner) {
                                        Log.i(TAG, "message:" + owner);
                                        NewDeviceBean newDeviceBean = new NewDeviceBean();
                                        newDeviceBean.setLogo(deviceStatusBean.getLogo());
                                        // The owner text follows the fixed prefix, so an empty
                                        // owner from queryOwnerFail gives just "E001:". Result
                                        // code 1 marks a failure and 0 a success.
                                        newDeviceBean.setBindResultMsg(
                                                TextUtils.concat("E001:", owner).toString());
                                        newDeviceBean.setBindResultCode(1);
                                        failConfigDevice.add(newDeviceBean);
                                        m_Data.add(newDeviceBean);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        // The failure list is now non-empty, so the COMPLETE state
                                        // also shows the config-fail link, while the progress
                                        // animation keeps running until the timer or Complete
                                        // calls stopAnimation.
                                        btnSwitch(UI_STATUS_COMPLETE_VISIBLE);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void queryOwnerFail(int errorCode) {
                                        // The conflict is recorded all the same, naming no owner.
                                        queryOwnerSuccess("");
                                    }
                                });
                }
            }

            @Override
            public void getStatusFail(int errCode) {
                // Only logged; the lists stay unchanged, so if no bind succeeds the timer shows
                // the fail screen.
                Log.i(TAG, HekrCommandUtil.errorCode2Msg(errCode));
            }

            @Override
            public void bindDeviceSuccess(DeviceBean bean) {
                Log.i(TAG, "绑定成功!");
                NewDeviceBean  newDeviceBean = new NewDeviceBean();
                newDeviceBean.setLogo(bean.getLogo());
                newDeviceBean.setBindResultCode(0);
                successConfigDevice.add(newDeviceBean);
                // The count is at least 1 right after the add, so the success tip is set on every
                // successful bind.
                connectSuccessDeviceCount = successConfigDevice.size();
                if (connectSuccessDeviceCount > 0) {
                    config_tip_tv.setText(
                            getString(R.string.activity_device_link_connect_device_number_tip));
                }
                m_Data.add(newDeviceBean);
                mRecyclerView.setVisibility(View.VISIBLE);
                // Shows Complete as soon as a device is bound, before the 3000 ms timer fires.
                btnSwitch(UI_STATUS_COMPLETE_VISIBLE);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void bindDeviceFail(int errCode) {
                // Only logged, like getStatusFail; no row is added.
                Log.i(TAG, HekrCommandUtil.errorCode2Msg(errCode));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_config_dialog_back:
                // Cancels every pending request on the shared HTTP client, which also drops the
                // bind calls, before the screen closes.
                BaseHttpUtil.getClient().cancelAllRequests(true);
                finish();
                break;
            case R.id.scan_config_fail_click_here_tv:
                Intent intent = new Intent(this, QuestionSolveActivity.class);
                // Hands the failed rows to the help screen so it can show them.
                intent.putExtra("discover_list", (Serializable) failConfigDevice);
                startActivity(intent);
                break;
            case R.id.scan_config_discover_all_fail_click_here_tv:
                Intent answerIntent = new Intent(this,AnswerActivity.class);
                answerIntent.putExtra("number",3);
                startActivity(answerIntent);
                break;
            case R.id.scan_again:
                // Same order as initData: reset the UI and lists first, then start the bind again.
                startConfigUI();
                config();
                break;
            case R.id.scan_complete:
                // Set before stopAnimation so that a timer still pending finds the flag and does
                // nothing.
                isShowAnimation.set(true);
                stopAnimation(2);
                break;
            case R.id.scan_back_to_home:
                // Opens the main screen with a jump type of 2 and then closes this one.
                ScrollingActivity.startScrollActivity(this, new Intent().putExtra(
                        "EXTRA_TYPE_JUMP_MAIN", 2));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "点击返回键");
        // The back key cancels pending requests just as the back image does.
        BaseHttpUtil.getClient().cancelAllRequests(true);
        finish();
    }

}
