/*
 * Shows the signed-in user's profile: avatar, name, age, gender, account, city and which
 * third-party accounts are bound, and routes taps to the screens that edit them. The base-class
 * hooks feed each other, so they must run in this order. initParams creates the user action,
 * initView binds views and hides unavailable login buttons, setListeners wires taps, and initData
 * paints the cached profile and registers on the EventBus. Fresh data comes from getUserInfo on
 * every onResume and on a RefreshEvent with tag 2. Both paths store the result in profileBean and
 * repaint through updateUI, and onDestroy releases the EventBus registration.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.UserUtil;
import me.welvelor.hummingbird.widget.CircleImageView;
import me.welvelor.hummingbird.widget.TitleDoubleButtonAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the request tag passed to getProfile.
     */
    private static final String TAG = PersonalCenterActivity.class.getSimpleName();
    @BindView(R.id.title)
    AppBarLayout appBarLayout;
    @BindView(R.id.img_bind_qq)
    ImageView img_bind_qq;
    @BindView(R.id.img_bind_wechat)
    ImageView img_bind_wechat;
    @BindView(R.id.img_bind_sina)
    ImageView img_bind_sina;
    @BindView(R.id.img_bind_twitter)
    ImageView img_bind_twitter;
    @BindView(R.id.img_bind_google)
    ImageView img_bind_google;
    @BindView(R.id.img_bind_facebook)
    ImageView img_bind_facebook;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_user_location)
    TextView tv_user_location;
    @BindView(R.id.user_center_bind_line)
    ImageView user_center_bind_line;
    private Toolbar toolbar;
    private CircleImageView circleImageView;
    private RelativeLayout user_name;
    private RelativeLayout user_status;
    private RelativeLayout user_bind;
    private Button tv_logout;
    private TextView tv_user_name;
    private TextView tv_user_age;
    private ImageView img_user_sex;
    private TextView tv_user_account;
    /**
     * Avatar loading options built in initView; updateUI passes them to the image loader, so
     * initView must run before any profile is painted.
     */
    private DisplayImageOptions options;

    /**
     * Shared user action: initData reads the local cache through it and getUserInfo fetches the
     * server copy.
     */
    private HekrUserAction hekrUserAction;
    /**
     * Latest profile, first from the local cache and then from the server; it is null until one is
     * available, which onClick checks before using it.
     */
    private ProfileBean profileBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        hekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    public void initView() {
        // Fills the @BindView fields (appBarLayout, the six bind icons, tv_status,
        // tv_user_location, the divider) before anything below touches them, and attaches the
        // @OnClick listeners.
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        user_status = findViewById(R.id.user_center_status);
        user_name = findViewById(R.id.user_center_user_name);
        user_bind = findViewById(R.id.user_center_bind);
        circleImageView = findViewById(R.id.img_user_icon);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_age = findViewById(R.id.tv_user_age);
        img_user_sex = findViewById(R.id.img_user_sex);
        tv_user_account = findViewById(R.id.tv_user_account);
        tv_logout = findViewById(R.id.tv_logout);
        // City stored under Hekr_city, falling back to a Chinese or an English default depending
        // on whether the locale matches China.
        tv_user_location.setText(SpCache.getString("Hekr_city", LanguageUtil.equalsWithCountry(Locale.CHINA) ? "北京" : "New York"));
        // Must follow the findViewById calls above, because it sets backgrounds on tv_logout and
        // the three rows.
        setBackground();
        findViewById(R.id.in_auth).setVisibility(View.VISIBLE);
        // A login button stays only if its platform is configured and, for every platform except
        // Weibo, its client app is available; otherwise it is removed from the layout.
        if (!(ConfigurationUtil.configQQ(this) && HekrCommandUtil.isQQClientAvailable(this))) {
            img_bind_qq.setVisibility(View.GONE);
        }
        if (!(ConfigurationUtil.configWeixin(this) && HekrCommandUtil.isWeixinAvilible(this))) {
            img_bind_wechat.setVisibility(View.GONE);
        }
        if (!ConfigurationUtil.configWeibo(this)) {
            img_bind_sina.setVisibility(View.GONE);
        }
        findViewById(R.id.out_auth).setVisibility(View.VISIBLE);
        if (!(ConfigurationUtil.configFacebook(this) && HekrCommandUtil.isFacebookAvailable(this))) {
            img_bind_facebook.setVisibility(View.GONE);
        }
        if (!(ConfigurationUtil.configTwitter(this) && HekrCommandUtil.isTwitterAvailable(this))) {
            img_bind_twitter.setVisibility(View.GONE);
        }
        if (!(ConfigurationUtil.configGoogle(this) && HekrCommandUtil.isGoogleAvailable(this))) {
            img_bind_google.setVisibility(View.GONE);
        }

        // Falls back to the default user image when the URL is empty or loading fails; RGB_565
        // uses two bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.user)
                .showImageOnFail(R.mipmap.user)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    @Override
    public void setListeners() {
        toolbar.setNavigationIcon(R.drawable.ic_left_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAfterTransition exists only from Lollipop (API 21), so older devices use a
                // plain finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }

            }
        });
        user_name.setOnClickListener(this);
        user_status.setOnClickListener(this);
        user_bind.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        // This replaces the debouncing listener that the @OnClick annotation put on tv_user_name,
        // so name taps reach onClick without debouncing.
        tv_user_name.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The bound-accounts row and its divider are shown only when some OAuth platform is
        // configured.
        if (ConfigurationUtil.hasOAuth(this)) {
            user_bind.setVisibility(View.VISIBLE);
            user_center_bind_line.setVisibility(View.VISIBLE);
        } else {
            user_bind.setVisibility(View.GONE);
            user_center_bind_line.setVisibility(View.GONE);
        }
        // Shows cached data at once; onResume then fetches the server copy and repaints.
        profileBean = hekrUserAction.getUserCache();
        updateUI(profileBean);
        // Registered only here and unregistered in onDestroy; EventBus rejects a second
        // registration of the same subscriber, so initData must not run twice on one instance.
        EventBus.getDefault().register(this);
    }

    @Override
    @OnClick({R.id.tv_user_age, R.id.tv_user_location, R.id.tv_user_name})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_center_user_name:
                // Without a profile yet it is not known which one to open.
                if (profileBean == null) {
                    break;
                }
                // With neither phone nor email set, OAuthBindActivity opens; if either is set,
                // ChangeBindActivity opens, so a user with only an email takes the second branch.
                if (TextUtils.isEmpty(profileBean.getPhoneNumber()) && TextUtils.isEmpty(profileBean.getEmail())) {
                    start(OAuthBindActivity.class);
                } else {
                    start(ChangeBindActivity.class);
                }
                break;
            case R.id.user_center_status:
                // A password reset needs a phone or email. Without one, or without a profile yet,
                // only a hint is shown.
                if (profileBean == null || TextUtils.isEmpty(profileBean.getPhoneNumber()) && TextUtils.isEmpty(profileBean.getEmail())) {
                    showToast(getString(R.string.bind_manage_please_bind_tips));
                } else {
                    start(ResetPwdActivity.class);
                }
                break;
            case R.id.user_center_bind:
                start(BindManageActivity.class);
                break;
            case R.id.tv_logout:
                logout(this);
                break;
            // The avatar and the name, age and location texts all open the same detail screen.
            case R.id.img_user_icon:
            case R.id.tv_user_name:
            case R.id.tv_user_age:
            case R.id.tv_user_location:
                startActivity(new Intent(this, UserInformationActivity.class));
                break;
        }
    }

    /**
     * Confirm dialog. Only a successful logout posts LogoutEvent(true) and closes the screen. A
     * failed logout and the cancel button leave everything as it is. The profile screen's logout
     * row logs out the same way.
     */
    static void logout(final Activity activity) {
        new TitleDoubleButtonAlertDialog(activity).builder().setTitle(activity.getString(R.string.logout))
                .setPositiveButton(activity.getString(R.string.config_action_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserUtil.logout(activity, new UserUtil.LogoutListener() {
                            @Override
                            public void logoutSuccess() {
                                EventBus.getDefault().post(new LogoutEvent(true));
                                activity.finish();
                            }

                            @Override
                            public void logoutFail() {
                            }
                        });
                    }
                }).setNegativeButton(activity.getString(R.string.negative_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Starts the given screen with a plain intent that carries no extras.
     */
    private void start(Class activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * Fetches the profile from the server behind a progress indicator that is dismissed on both
     * outcomes. On success the field and the UI are replaced; on failure only the error is logged
     * and the previously shown profile stays.
     */
    private void getUserInfo() {
        showProgress();
        hekrUserAction.getProfile(this, TAG, new HekrUser.GetProfileListener() {
            @Override
            public void getProfileSuccess(ProfileBean profileBean) {
                dismissProgress();
                // Assigned through the outer class because the parameter shadows the field.
                PersonalCenterActivity.this.profileBean = profileBean;
                updateUI(profileBean);
            }

            @Override
            public void getProfileFail(int errorCode) {
                dismissProgress();
                Log.e(TAG, "getProfileFail: " + HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        // Only refresh tag 2 triggers a reload; other tags are ignored by this screen.
        if (event.getRefreshTag() == 2) {
            getUserInfo();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Repaints every profile widget from the given bean; a null bean only hides the gender icon
     * and leaves everything else as it was.
     */
    private void updateUI(ProfileBean profileBean) {
        if (profileBean != null) {
            String avatarUrl = profileBean.avatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().displayImage(avatarUrl, circleImageView, options);
            }
            // Resets all six icons to their unbound look first, so an account unbound since the
            // last paint loses its highlight before the loop below re-marks the bound ones.
            img_bind_qq.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_qq));
            img_bind_wechat.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_wechat));
            img_bind_sina.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_weibo));
            img_bind_twitter.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_twitter));
            img_bind_google.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_google));
            img_bind_facebook.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_facebook));

            // An empty last name keeps whatever text the view already had instead of clearing it.
            if (!TextUtils.isEmpty(profileBean.getLastName())) {
                tv_user_name.setText(profileBean.getLastName());
            }
            // Age falls back to 21: an empty age renders user_age with "21", and "30" renders with
            // "30".
            tv_user_age.setText(getString(R.string.user_age,
                    TextUtils.isEmpty(profileBean.getAge()) ? "21" : profileBean.getAge()));
            // A gender other than MAN or WOMAN leaves the icon's visibility and image unchanged
            // from the previous paint.
            if (TextUtils.equals("MAN", profileBean.getGender())) {
                img_user_sex.setVisibility(View.VISIBLE);
                img_user_sex.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_man));
            }
            if (TextUtils.equals("WOMAN", profileBean.getGender())) {
                img_user_sex.setVisibility(View.VISIBLE);
                img_user_sex.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_woman));
            }
            // The phone number wins over the email: with both set the phone is shown, and with
            // only an email the email is shown.
            if (TextUtils.isEmpty(profileBean.getPhoneNumber()) && TextUtils.isEmpty(profileBean.getEmail())) {
                tv_status.setText(R.string.user_center_unset);
                tv_user_account.setText(R.string.user_center_unset);
            } else {
                tv_status.setText(R.string.user_center_change);
                tv_user_account.setText(TextUtils.isEmpty(profileBean.getPhoneNumber()) ? profileBean.getEmail() : profileBean.getPhoneNumber());
            }
            // Names are matched exactly and case-sensitively, and unknown names are skipped; a
            // duplicate name just sets the same focused icon again.
            List<String> thirdAccount = profileBean.getThirdAccount();
            if (!thirdAccount.isEmpty()) {
                for (String account : thirdAccount) {
                    switch (account) {
                        case "QQ":
                            img_bind_qq.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_qq_focus));
                            break;
                        case "WECHAT":
                            img_bind_wechat.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_wechat_focus));
                            break;
                        case "SINA":
                            img_bind_sina.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_weibo_focus));
                            break;
                        case "TWITTER":
                            img_bind_twitter.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_twitter_focus));
                            break;
                        case "GOOGLE":
                            img_bind_google.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_google_focus));
                            break;
                        case "FACEBOOK":
                            img_bind_facebook.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_user_center_facebook_focus));
                            break;
                    }
                }
            }
        } else {
            img_user_sex.setVisibility(View.GONE);
            Log.d(TAG, "profileBean == null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so edits made in the screens that onClick opens show
        // up when the user comes back.
        getUserInfo();

    }

    /**
     * The logout button and the three rows each get the pressed-state background from SkinHelper;
     * the app bar gets the user-center background.
     */
    private void setBackground() {
        SkinHelper.setUserCenterBg(this, appBarLayout);
        tv_logout.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        user_status.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        user_name.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        user_bind.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_personal_center;
    }

}
