/*
 * Shows a five-tab debug screen (log, search, setting, preference, file) in a ViewPager with the
 * tabs linked to a TabLayout. A switch stores the "log_end" flag in SpCache and forwards it to the
 * log and search fragments. The adapter creates each fragment once and keeps it in an activity
 * field, so the switch listener can reach the log and search instances. On EMUI ROMs, onCreate
 * also queries the push status.
 */
package me.welvelor.hummingbird.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.LogFragment;
import me.welvelor.hummingbird.fragment.PreferenceFragment;
import me.welvelor.hummingbird.fragment.SearchFragment;
import me.welvelor.hummingbird.fragment.SpFragment;
import me.welvelor.hummingbird.fragment.UserFilesFragment;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.util.RomUtil;

public class LogActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LogFragment logFragment;
    private SearchFragment searchFragment;
    private PreferenceFragment preferenceFragment;
    private SpFragment spFragment;
    private UserFilesFragment userFilesFragment;
    /**
     * Holds the "log_end" preference; initData restores it from SpCache with false as the default.
     */
    private SwitchCompat sw_log_end;

    @Override
    public int bindLayout() {
        return R.layout.activity_log;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RomUtil.isEmui()) {
            PushAgent.getHuaWeiPushStatus();
        }
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tab);
        Toolbar toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        sw_log_end = findViewById(R.id.log_end);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getFragmentManager());
        // After a recreation the manager holds the log and search tabs again, and the adapter
        // takes them from there instead of from getItem.
        logFragment = (LogFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        searchFragment = (SearchFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setSupportActionBar(toolbar);
    }

    @Override
    public void setListeners() {
        sw_log_end.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The value is saved before the fragments are updated, so it is kept even when
                // neither fragment exists yet.
                SpCache.putBoolean("log_end", isChecked);
                // Either fragment may still be null if its page has not been built, so each is
                // checked; a fragment created later does not receive the current value from here.
                if (logFragment != null) {
                    logFragment.setEnd(isChecked);
                }
                if (searchFragment != null) {
                    searchFragment.setEnd(isChecked);
                }
            }
        });
    }

    @Override
    public void initData() {
        boolean isEnd = SpCache.getBoolean("log_end", false);
        // setChecked calls the change listener only when the state actually changes, so restoring
        // false onto an unchecked switch pushes nothing to the fragments.
        sw_log_end.setChecked(isEnd);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built when the adapter is created in initView; the array length is what getCount
         * reports, so a tab added here also needs a case in getItem.
         */
        private String[] titles = new String[]{getString(R.string.log_log), getString(R.string.log_search),
                getString(R.string.log_setting), getString(R.string.log_preference), getString(R.string.log_file)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Cases 0 to 4 match the titles array; the null return is reached only for a position
            // outside getCount.
            switch (position) {
                case 0:
                    if (logFragment == null) {
                        logFragment = new LogFragment();
                    }
                    return logFragment;
                case 1:
                    if (searchFragment == null) {
                        searchFragment = new SearchFragment();
                    }
                    return searchFragment;
                case 2:
                    if (preferenceFragment == null) {
                        preferenceFragment = new PreferenceFragment();
                    }
                    return preferenceFragment;
                case 3:
                    if (spFragment == null) {
                        spFragment = new SpFragment();
                    }
                    return spFragment;
                case 4:
                    if (userFilesFragment == null) {
                        userFilesFragment = new UserFilesFragment();
                    }
                    return userFilesFragment;
            }
            return null;
        }
    }
}
