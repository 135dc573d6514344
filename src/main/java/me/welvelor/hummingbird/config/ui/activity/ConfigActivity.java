/*
 * Runs the device network-configuration flow and serves as the view for ConfigPresenter.
 * initParams reads ssid, pwd, pinCode and configType from the launching intent. initData then
 * creates the presenter and starts smart config (type 1) or soft AP config (type 2). If the page
 * was recreated from saved state, initData goes straight to the failure screen instead. The screen
 * has a top fragment slot (animation, network check, result) and a bottom slot (pre-config, config
 * list, failure), and presenter callbacks swap or update them. Success, fail, error and cancel
 * outcomes are uploaded through UploadErrorLofIntentService with the ssid, feedback pin code and
 * mode string. Both the system back key and the title back arrow call presenter.finish instead of
 * closing directly.
 */
package me.welvelor.hummingbird.config.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.config.presenter.ConfigPresenter;
import me.welvelor.hummingbird.config.presenter.IConfigView;
import me.welvelor.hummingbird.config.ui.fragment.ConfigFailFragment;
import me.welvelor.hummingbird.config.ui.fragment.ConfigFragment;
import me.welvelor.hummingbird.config.ui.fragment.PreConfigFragment;
import me.welvelor.hummingbird.config.ui.fragment.ShowAnimationFragment;
import me.welvelor.hummingbird.config.ui.fragment.ShowResultFragment;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;
import me.welvelor.hummingbird.feedback.UploadErrorLofIntentService;
import me.welvelor.hummingbird.fragment.CheckNetWorkFragment;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;
import me.welvelor.sdk.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class ConfigActivity extends BaseActivity implements IConfigView {
    private static final String TAG = ConfigActivity.class.getSimpleName();
    private TitleBar titleBar;
    private int type=1;// 1 smart config, 2 soft AP config
    /**
     * These default to empty strings, so when an extra is absent the checks in initData see ""
     * rather than null.
     */
    private String ssid="";
    private String pwd="";
    private String pinCode="";
    /**
     * These hold the fragment currently in each container. The switch methods compare against them
     * to skip replacing a fragment with the same instance. The callbacks' instanceof checks use
     * them to decide which fragment gets an update.
     */
    private Fragment bottomCurrentFragment;
    private Fragment topCurrentFragment;
    private ConfigPresenter presenter;
    /**
     * Set when savedInstanceState is non-null. In that case initData does not restart config; it
     * shows the failure screen instead.
     */
    private boolean recreated=false;

    /**
     * Pin code attached to every feedback log. It starts as the intent's pinCode and is replaced
     * whenever the presenter calls getFeedBackPinCode.
     */
    private String debugLogFeedBackPinCode="";
    /**
     * Mode label sent with each feedback log. It becomes SOFT_AP_CONFIG only when configType is 2;
     * any other type keeps SMART_CONFIG.
     */
    private String currentMode ="SMART_CONFIG";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState!=null){
            recreated=true;
        }
        if (intent!=null){
            if(intent.hasExtra("ssid")){
                ssid=getIntent().getStringExtra("ssid");
            }
            if(intent.hasExtra("pwd")){
                pwd=getIntent().getStringExtra("pwd");
            }

            if(intent.hasExtra("pinCode")){
                pinCode=getIntent().getStringExtra("pinCode");
                debugLogFeedBackPinCode=pinCode;
            }

            // A missing configType defaults to 1 (smart config). A value other than 1 or 2 keeps
            // the SMART_CONFIG label, but initData then starts neither flow.
            type=getIntent().getIntExtra("configType",1);

            if(type==2) {
                currentMode = "SOFT_AP_CONFIG";
            }
        }

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.config_title);
    }

    @Override
    public void setListeners() {
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    presenter.finish();
                }
            });
        }

    }

    @Override
    public void initData() {
        presenter = new ConfigPresenter(this, this);
        if(!recreated){
            LogUtil.e(TAG,"Start Config");
            // Config starts only with a non-empty ssid. An empty password is accepted; only a null
            // one is rejected. With an empty ssid the presenter is created but nothing starts.
            if(!TextUtils.isEmpty(ssid)&&pwd!=null) {
                presenter.setConfiguration(ssid,pwd);
                if(type==1){
                    presenter.startConfig();
                }else if(type==2){
                    presenter.startApConfig(pinCode);

                }
            }

        }else{
            // page was recreated from saved state: the running config is lost
            Log.fe(TAG,"Config page finished");
            // A one-entry status list (empty id, code 80001, 0) is built so jumpToFail has
            // something to upload with the feedback log.
            ConfigFeedBackStatusBean status = new ConfigFeedBackStatusBean("", 80001, 0);
            ArrayList<ConfigFeedBackStatusBean> statusList = new ArrayList<>();
            statusList.add(status);
            jumpToFail(statusList, "");
        }
    }


    public void stopConfig() {
        presenter.stopConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG, "onDestroy");
        presenter.destroy();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.e(TAG, "onRestoreInstanceState");
        LogUtil.e(TAG, "onRestoreInstanceState:" + savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key is only a marker. Recreation is detected in initParams by savedInstanceState
        // being non-null, not by this entry.
        outState.putString("Test", "Test");
        LogUtil.e(TAG, "onSaveInstanceState");
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.e(TAG, "onRestart");
    }



    /**
     * Replaces the bottom container only when the fragment is a different instance and the
     * activity is not finishing. commitAllowingStateLoss lets the swap run after
     * onSaveInstanceState without throwing, though such a change may not be restored.
     */
    public void switchContent(Fragment fragment) {
        if (fragment != null) {
            if (bottomCurrentFragment != fragment) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!isFinishing()) {
                    transaction.replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                    bottomCurrentFragment = fragment;
                }
            }
        }
    }


    /**
     * Same rules as switchContent, applied to the top container. The two slots are tracked
     * separately, so one can change while the other stays.
     */
    public void switchTopContent(Fragment fragment) {
        if (fragment != null) {
            if (topCurrentFragment != fragment) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!isFinishing()) {
                    transaction.replace(R.id.top_fragment_container, fragment).commitAllowingStateLoss();
                    topCurrentFragment = fragment;
                }
            }
        }
    }


    @Override
    public void start(String pinCode) {
        // At the start of a run, the bottom slot shows the pin-code step and the top slot shows
        // the animation that refreshConfigProgress later updates.
        switchContent(PreConfigFragment.newInstance(pinCode));
        switchTopContent(new ShowAnimationFragment());
    }

    @Override
    public void getPinCodeFail(ArrayList<ConfigFeedBackStatusBean> list) {
        Log.fe(TAG,"Fail when get pinCode");
        // Config is stopped before the failure pair is shown. ConfigFailFragment gets 0 here but 1
        // from jumpToFail.
        stopConfig();
        switchTopContent(CheckNetWorkFragment.newInstance(false, ""));
        switchContent(ConfigFailFragment.newInstance(0));
        UploadErrorLofIntentService.feedBackErrorLog(this, ssid, debugLogFeedBackPinCode, list, "fail", currentMode);
    }

    @Override
    public void getPinCodeSuccess(String status) {
        // Status updates are dropped unless the bottom slot still holds a PreConfigFragment.
        if(bottomCurrentFragment instanceof PreConfigFragment){
            ((PreConfigFragment)bottomCurrentFragment).setStatus(status);
        }
    }

    @Override
    public void jumpToDetail(String status) {
        switchContent(ConfigFragment.newInstance(status));
    }

    @Override
    public void refreshConfigState(List<ConfigModel> datas, ArrayList<ConfigFeedBackStatusBean> statuses) {
        // The instanceof guard drops updates that arrive after the bottom slot has switched to
        // another fragment. refreshConfigProgress applies the same guard to the top slot.
        if(bottomCurrentFragment instanceof ConfigFragment)
        ((ConfigFragment)bottomCurrentFragment).refresh(datas,statuses);
    }

    @Override
    public void refreshConfigProgress(float progress) {
        if(topCurrentFragment instanceof ShowAnimationFragment)
        ((ShowAnimationFragment)topCurrentFragment).refreshProgress(progress);
    }

    public String getSsid() {
        return ssid;
    }


    @Override
    public void jumpToFail(ArrayList<ConfigFeedBackStatusBean> list, String message) {
        // Wrapped in try, so an exception while swapping fragments or queuing the log is only
        // printed and does not end the page.
        try {
            switchTopContent(CheckNetWorkFragment.newInstance(false, message));
            switchContent(ConfigFailFragment.newInstance(1));
            UploadErrorLofIntentService.feedBackErrorLog(this, ssid, debugLogFeedBackPinCode, list, "fail", currentMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jumpToError(ArrayList<ConfigFeedBackStatusBean> list, String message) {
        // Unlike jumpToFail, the bottom ConfigFragment is kept and only marked with showError.
        // CheckNetWorkFragment gets true here, but false on the fail paths.
        switchTopContent(CheckNetWorkFragment.newInstance(true, message));
        if(bottomCurrentFragment instanceof ConfigFragment){
            ((ConfigFragment)bottomCurrentFragment).showError();
        }
        UploadErrorLofIntentService.feedBackErrorLog(this, ssid, debugLogFeedBackPinCode, list, "fail", currentMode);
    }


    public void feedBack(List<ConfigModel> configModels, ArrayList<ConfigFeedBackStatusBean> feedBackList) {
        presenter.complete();
    }

    @Override
    public void jumpToSuccess(ArrayList<ConfigFeedBackStatusBean> list) {
         // The top slot shows the bind-success result, the run is logged as success, and a bottom
         // ConfigFragment, if present, is switched to its completed state.
         switchTopContent(ShowResultFragment.newInstance(ShowResultFragment.TYPE_SUCCESS, getString(R.string.config_message_bind_success)));
        UploadErrorLofIntentService.feedBackErrorLog(this, ssid, debugLogFeedBackPinCode, list, "success", currentMode);
        if(bottomCurrentFragment instanceof  ConfigFragment){
            ((ConfigFragment)bottomCurrentFragment).showComplete();
        }
    }

    @Override
    public void getFeedBackPinCode(String pinCode) {
        this.debugLogFeedBackPinCode = pinCode;
    }

    @Override
    public void finishPage(ArrayList<ConfigFeedBackStatusBean> list) {
        checkBack(list);
    }

    @Override
    public void completePage(ArrayList<ConfigFeedBackStatusBean> list,boolean isSuccess) {
        // A log is uploaded only while the top slot still shows the animation. jumpToSuccess,
        // jumpToFail, jumpToError and getPinCodeFail each replace the animation and upload their
        // own log, so after those paths nothing is sent here.
        if (topCurrentFragment != null) {
            if (topCurrentFragment instanceof ShowAnimationFragment) {
                if(isSuccess){
                    Log.fd(TAG,"Click complete btn. Config is success" );
                    UploadErrorLofIntentService.feedBackErrorLog(this, ssid, debugLogFeedBackPinCode, list, "success", currentMode);
                }else{
                    Log.fd(TAG,"Click complete btn. Config is fail" );
                    UploadErrorLofIntentService.feedBackErrorLog(this, ssid, debugLogFeedBackPinCode, list, "fail", currentMode);
                }
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the page on its own. Closing goes
        // through the presenter, then finishPage and checkBack.
        presenter.finish();
    }

    /**
     * Asks for confirmation only while the animation is in the top slot. Confirming logs a cancel,
     * stops config, posts RefreshEvent(1) and finishes. With any other top fragment, or none, it
     * posts RefreshEvent(1) and finishes at once. If the activity is already finishing, it just
     * calls finish, with no event and no cancel log.
     */
    private void checkBack(final ArrayList<ConfigFeedBackStatusBean> list) {
        if (topCurrentFragment != null) {
            if (topCurrentFragment instanceof ShowAnimationFragment) {
                if (!isFinishing()) {
                    new TitleMessageDoubleButtonAlertDialog(this).builder().setMsg(getString(R.string.config_message_give_up))
                            .setTitle(getString(R.string.config_dialog_tips)).setPositiveButton(getString(R.string.config_action_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UploadErrorLofIntentService.feedBackErrorLog(ConfigActivity.this, ssid, debugLogFeedBackPinCode, list, "cancel", currentMode);
                            stopConfig();
                            EventBus.getDefault().post(new RefreshEvent(1));
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.config_action_cancel), new View.OnClickListener() {
                        // The cancel button does nothing here, and the run goes on.
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    finish();
                }
            }else{
                EventBus.getDefault().post(new RefreshEvent(1));
                finish();
            }
        }else{
            EventBus.getDefault().post(new RefreshEvent(1));
            finish();
        }
    }

    /**
     * This restarts the page's config type: soft AP config with the pin code, else smart config.
     */
    public void reset() {
        Log.fd(TAG,"Click reset button" );
        // Only the top slot goes back to the animation; the bottom fragment stays, unlike in
        // failReset. Nothing restarts if the presenter is null.
        switchTopContent(new ShowAnimationFragment());
        if(presenter!=null){
            if(type==2){
                presenter.startApConfig(pinCode);
            }else{
                presenter.startConfig();
            }
        }
    }
    public void failReset() {
        // Both slots return to their starting fragments before the run restarts with the same type
        // and pin code. Here PreConfigFragment is created without a pin code, whereas start passes
        // one.
        switchTopContent(new ShowAnimationFragment());
        switchContent(new PreConfigFragment());
        if(presenter!=null){
            if(type==2){
                presenter.startApConfig(pinCode);
            }else{
                presenter.startConfig();
            }
        }
    }
    public void configFailRefresh(ConfigModel item) {
        // Hands the failed item to the presenter, with SmartConfigFailActivity as the page to open
        // for it.
        presenter.jumpErrorPage(item,SmartConfigFailActivity.class);
    }
    @Override
    public int bindLayout() {
        return R.layout.activity_discover_connect;
    }

}
