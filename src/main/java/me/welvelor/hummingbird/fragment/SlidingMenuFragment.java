/*
 * Builds the side menu: a header with the user's avatar and name, and a list of entries whose set
 * depends on the configured theme and on whether interactive mode is on. initParams builds the
 * entry list, and initData binds it to the list view, registers for RefreshEvent and loads the
 * profile. A click on an entry is mapped onto one of four position schemes and then closes the
 * menu, starts an activity or opens a web page. The profile is fetched again when a RefreshEvent
 * with tag 2 arrives, and the cached profile is shown when a fetch fails.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.CustomWebActivity;
import me.welvelor.hummingbird.activity.DevicesManageActivity;
import me.welvelor.hummingbird.activity.OfficialActivity;
import me.welvelor.hummingbird.activity.PersonalCenterActivity;
import me.welvelor.hummingbird.activity.SettingActivity;
import me.welvelor.hummingbird.activity.SkinActivity;
import me.welvelor.hummingbird.activity.WebActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.hummingbird.bean.BottomBean;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.DensityUtils;
import me.welvelor.hummingbird.widget.CircleImageView;
import me.welvelor.sdk.Hekr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 侧滑菜单
 */

public class SlidingMenuFragment extends BaseFragment {

    /**
     * Shows the entries of lists in their stored order, which the click handler depends on.
     */
    private ListView lv;
    private CircleImageView img_user_icon;
    private List<BottomBean> lists;
    /**
     * Looked up in the activity's views, not in this fragment's layout; case 0 of each click
     * branch toggles it.
     */
    private SlidingMenu slidingMenu;
    private HekrUserAction hekrUserAction;
    private DisplayImageOptions options;
    private LinearLayout linearLayout;
    private TextView tv_user_name;

    @Override
    public int bindLayout() {
        return R.layout.layout_menu;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        // Avatar loading caches in memory and on disk and shows the default user image when the
        // URL is empty or loading fails. RGB_565 uses two bytes per pixel instead of four for
        // ARGB_8888, and loading starts after 100 ms.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.user)
                .showImageOnFail(R.mipmap.user)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
        // Four fixed entries, then a skin entry only for theme 0 and an interactive entry only
        // when it is enabled, then two fixed entries. So the list holds 6 to 8 entries, and the
        // optional ones always sit from position 4 on.
        lists = new ArrayList<>();
        lists.add(new BottomBean(R.mipmap.ic_sidebar_home, getString(R.string.menu_home)));
        lists.add(new BottomBean(R.mipmap.menu_explain, getString(R.string.ic_chose_guide)));
        lists.add(new BottomBean(R.mipmap.menu_hemistry, getString(R.string.ic_chemica_compatibility)));
        lists.add(new BottomBean(R.mipmap.ic_sidebar_ifttt, getString(R.string.menu_devices)));

        if (ConfigurationUtil.getTheme(getActivity()) == 0) {
            lists.add(new BottomBean(R.mipmap.skin, getString(R.string.activity_skin_title)));
        }
        if (ConfigurationUtil.useInteractive(getActivity())) {
            lists.add(new BottomBean(R.mipmap.echo_tip, getString(R.string.activity_third_title)));
        }
        lists.add(new BottomBean(R.mipmap.settings, getString(R.string.settings_user)));
        lists.add(new BottomBean(R.mipmap.ic_material, getString(R.string.ic_information)));
    }

    @Override
    public void initView(View view) {
        img_user_icon = view.findViewById(R.id.user_logo);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        linearLayout = view.findViewById(R.id.header);
        slidingMenu = getActivity().findViewById(R.id.sliding_menu);

        // Above API 19 the header gets 30 dp of left and 25 dp of top padding; on older versions
        // the layout's own padding stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            linearLayout.setPadding(
                    DensityUtils.dp2px(getActivity(), 30),
                    DensityUtils.dp2px(getActivity(), 25),
                    0, 0);
        }
        lv = view.findViewById(R.id.lv_menu);
    }

    @Override
    public void initData() {
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setLists();
        getUserInfo();
    }

    @Override
    public void setListeners() {
        // throttleFirst passes only the first click in each 1000 ms window, so a quick double tap
        // opens the personal center once.
        RxView.clicks(linearLayout)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In debug builds the destroyed fragment is handed to the watcher that MyApplication
        // provides.
        if (MyApplication.isDebug()) {
            MyApplication.getRefWatcher(getActivity()).watch(this);
        }

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(RefreshEvent refreshEvent) {
        // Any tag other than 2 is ignored.
        int tag = refreshEvent.getRefreshTag();
        // tag 2 requests a user info refresh
        if (tag == 2) {
            getUserInfo();
        }
    }

    private void getUserInfo() {
        // With no activity or a finishing one, no request is made and the header keeps what it
        // shows.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // On success the fresh profile is shown; on failure the profile cached by hekrUserAction
        // is shown instead.
        hekrUserAction.getProfile(getActivity(), TAG, new HekrUser.GetProfileListener() {
            @Override
            public void getProfileSuccess(ProfileBean profileBean) {
                setUserLogo(profileBean);
            }

            @Override
            public void getProfileFail(int errorCode) {
                setUserLogo(hekrUserAction.getUserCache());
            }
        });
    }

    private void start(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    private void setLists() {
        // Each row shows the entry's text and icon from its BottomBean.
        lv.setAdapter(new CommonAdapter<BottomBean>(getActivity(), R.layout.layout_slidingmen_item, lists) {
            @Override
            public void convert(ViewHolder holder, BottomBean bottomBean) {
                holder.setText(R.id.tv_text, bottomBean.getString());
                holder.setImageResource(R.id.img_icon, bottomBean.getDrawableId());
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int theme = ConfigurationUtil.getTheme(getActivity());
                boolean interactive = ConfigurationUtil.useInteractive(getActivity());
                // Only the plain branch (other theme, no interactive) switches on the positions
                // of this list; the other three switch on an older menu: home, devices, [skin],
                // [interactive], settings. So the skin and interactive entries (from position 4)
                // go to their branch two places up, and every other entry to the plain branch at
                // its position there.
                int optional = lists.size() - 6;
                // Example with both optional entries: skin at 4 becomes 2 and interactive at 5
                // becomes 3, which are SkinActivity and the interactive page in the first branch.
                if (position >= 4 && position < 4 + optional) {
                    position -= 2;
                } else {
                    // Fixed entries are forced into the plain branch by setting theme and
                    // interactive to its values.
                    theme = 1;
                    interactive = false;
                    // Entries after the optional block move down by its size. With optional 2,
                    // settings at 6 becomes 4 and the info entry at 7 becomes 5.
                    position -= position >= 4 ? optional : 0;
                }

                // Reached only with theme 0 and interactive on, and then only at positions 2 and
                // 3.
                if (theme == 0 && interactive) {
                    switch (position) {
                        case 0:
                            slidingMenu.toggle();
                            break;
                        case 1:
                            start(DevicesManageActivity.class);
                            break;
                        case 2:
                            start(SkinActivity.class);
                            break;
                        case 3:
                            // The activity is needed for the language tag and app name below, so a
                            // detached fragment stops here.
                            if (getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            // These entries and the page address are passed to
                            // HekrCommonUtil.getUrl, and its result goes to WebActivity as
                            // EXTRA_WEB_URL.
                            HashMap<String, String> interactiveMap = new HashMap<>();
                            interactiveMap.put("clientType", "ANDROID");
                            interactiveMap.put("lang", LanguageUtil.getLanguageTag(getActivity()));
                            interactiveMap.put("theme", "1");
                            interactiveMap.put("app", hekrUserAction.getAppName(getActivity()));
                            intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl("https://interactive.vendor.example/portal/index.html", interactiveMap));
                            startActivity(intent);
                            break;
                        case 4:
                            start(SettingActivity.class);
                            break;
                    }
                } else if (theme != 0 && !interactive) {
                    switch (position) {
                        case 0:
                            slidingMenu.toggle();
                            break;
                        case 1:
                            if (getActivity() == null) {
                                return;
                            }
                            Intent explainIntent = new Intent(getActivity(), CustomWebActivity.class);
                            HashMap<String, String> explainMap = new HashMap<>();
                            explainMap.put("clientType", "ANDROID");
                            explainMap.put("lang", LanguageUtil.getLanguageTag(getActivity()));
                            // Unlike the interactive page, the guide and chemistry pages also get
                            // the current user's token.
                            explainMap.put("token", Hekr.getHekrUser().getToken());
                            explainMap.put("theme", "1");
                            explainMap.put("app", hekrUserAction.getAppName(getActivity()));
                            explainIntent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl(ConstantsUtil.UrlUtil.APP_EXPLAIN, explainMap));
                            startActivity(explainIntent);
                            break;
                        case 2:
                            if (getActivity() == null) {
                                return;
                            }
                            Intent chemistryIntent = new Intent(getActivity(), CustomWebActivity.class);
                            HashMap<String, String> chemistryMap = new HashMap<>();
                            chemistryMap.put("clientType", "ANDROID");
                            chemistryMap.put("lang", LanguageUtil.getLanguageTag(getActivity()));
                            chemistryMap.put("token", Hekr.getHekrUser().getToken());
                            chemistryMap.put("theme", "1");
                            chemistryMap.put("app", hekrUserAction.getAppName(getActivity()));
                            chemistryIntent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl(ConstantsUtil.UrlUtil.APP_CHEMISTRY, chemistryMap));
                            startActivity(chemistryIntent);
                            break;
                        case 3:
                            start(DevicesManageActivity.class);
                            break;
                        case 4:
                            start(SettingActivity.class);
                            break;
                        case 5:
                            start(OfficialActivity.class);
                            break;
                        default:
                            break;
                    }
                } else if (theme != 0) {
                    switch (position) {
                        case 0:
                            slidingMenu.toggle();
                            break;
                        case 1:
                            start(DevicesManageActivity.class);
                            break;
                        case 2:
                            if (getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            // Only this variant of the interactive page passes a title.
                            intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.activity_third_title));
                            HashMap<String, String> interactiveMap = new HashMap<>();
                            interactiveMap.put("clientType", "ANDROID");
                            interactiveMap.put("lang", LanguageUtil.getLanguageTag(getActivity()));
                            interactiveMap.put("theme", "1");
                            interactiveMap.put("app", hekrUserAction.getAppName(getActivity()));
                            intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl("https://interactive.vendor.example/portal/index.html", interactiveMap));
                            startActivity(intent);
                            break;
                        case 3:
                            start(SettingActivity.class);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            slidingMenu.toggle();
                            break;
                        case 1:
                            start(DevicesManageActivity.class);
                            break;
                        case 2:
                            start(SkinActivity.class);
                            break;
                        case 3:
                            start(SettingActivity.class);
                            break;

                    }
                }
            }
        });
    }

    private void setUserLogo(ProfileBean profileBean) {
        // The options above supply the placeholder avatar for an empty or failing URL.
        ImageLoader.getInstance().displayImage(profileBean.avatarUrl(), img_user_icon, options);
        // An empty last name keeps whatever name the header already shows.
        if (!TextUtils.isEmpty(profileBean.getLastName())) {
            tv_user_name.setText(profileBean.getLastName());
        }
    }
}
