/*
 * Shows the running log in one list and the cloud channel statuses in another, and exports the log
 * to a file the user can share. onCreate copies the existing entries from Log.getLogs(), registers
 * on the EventBus and sets Log.logEvent, so new entries arrive through onEvent on the main thread;
 * there they are appended and the adapter is refreshed, and onDestroy undoes both. The floating
 * button asks for storage permissions, then an AsyncTask writes the text built by log() to a
 * timestamped file off the main thread and opens a share chooser. setEnd decides whether the list
 * follows new entries to the bottom.
 */
package me.welvelor.hummingbird.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.common.io.FileUtils;
import com.litesuits.common.utils.AndroidUtil;
import com.litesuits.common.utils.PackageUtil;
import com.litesuits.common.utils.SdCardUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.LogBean;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.hummingbird.util.PermissionsUtil;
import me.welvelor.hummingbird.util.ProviderUtil;
import me.welvelor.sdk.CloudChannelStatus;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.utils.AppIdUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogFragment extends Fragment {

    private ListView listView;
    private CommonAdapter commonAdapter;
    /**
     * The log adapter is built on this same list object, so an add here plus notifyDataSetChanged
     * is all a refresh needs; log() exports it through a toArray snapshot.
     */
    private List<LogBean> logs;
    /**
     * Filled once in onViewCreated from getHostsStatus and not refreshed afterwards in this
     * fragment.
     */
    private List<CloudChannelStatus> channels;
    /**
     * Assigned in onViewCreated; log() reads the user cache through it, so an export depends on
     * the view having been created.
     */
    private HekrUserAction hekrUserAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channels = new ArrayList<>();
        // The export reads the list on another thread while new entries come in.
        logs = Collections.synchronizedList(new ArrayList<LogBean>());
        // Seeds the list with entries logged before this fragment existed; later entries come
        // through onEvent.
        logs.addAll(Log.getLogs());

        // Registration happens before any view exists, which is why onEvent checks the adapter for
        // null.
        EventBus.getDefault().register(this);
        // Flag read by Log; onDestroy clears it, so it stays paired with the EventBus
        // registration.
        Log.logEvent = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        listView = view.findViewById(R.id.lv_log);
        ListView lv_channels = view.findViewById(R.id.lv_channels);
        FloatingActionButton fab = view.findViewById(R.id.fab);

        commonAdapter = new CommonAdapter<LogBean>(getActivity(), R.layout.layout_log, logs) {
            @Override
            public void convert(ViewHolder holder, LogBean item) {
                final TextView textView = holder.getView(R.id.tv_log);

                // The row text is the entry's toString, and a long press copies exactly this text.
                textView.setText(item.toString());

                try {
                    // A color of -1 means the entry sets none, and the level decides instead.
                    // Levels above android.util.Log.INFO are shown red.
                    if (item.getColorResId() != -1) {
                        textView.setTextColor(ContextCompat.getColor(getActivity(), item.getColorResId()));
                    } else if (item.getLogLevel() > android.util.Log.INFO) {
                        textView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                }

                // Returning false leaves the long click unconsumed after the copy.
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            ClipData clip = ClipData.newPlainText(null, textView.getText());
                            cm.setPrimaryClip(clip);
                        }
                        return false;
                    }
                });
            }
        };
        listView.setAdapter(commonAdapter);

        // Restores the saved scroll-to-end choice under key log_end, default false; it must run
        // after setAdapter because setEnd reads the adapter's count.
        setEnd(SpCache.getBoolean("log_end", false));

        channels.clear();
        // Snapshot of the client's host statuses; each row shows url:type.
        channels.addAll(Hekr.getHekrClient().getHostsStatus());
        lv_channels.setAdapter(new CommonAdapter<CloudChannelStatus>(getActivity(), R.layout.layout_log, channels) {
            @Override
            public void convert(ViewHolder holder, CloudChannelStatus item) {
                TextView textView = holder.getView(R.id.tv_log);
                textView.setText(item.getUrl() + ":" + item.getType());
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            public void onClick(View view) {

                // Both storage permissions are requested together, and RxPermissions emits one
                // Boolean that is true only when all of them are granted.
                new RxPermissions(getActivity()).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @SuppressLint("StaticFieldLeak")
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // The export goes on only if the runtime grant and both
                                // isMiuiPermissionGranted checks pass; any other outcome shows the
                                // check_app_permissions toast.
                                if (granted &&
                                        PermissionsUtil.isMiuiPermissionGranted(getActivity(), "android:read_external_storage") &&
                                        PermissionsUtil.isMiuiPermissionGranted(getActivity(), "android:write_external_storage")
                                        ) {
                                    // With an empty log list the export is skipped silently, with
                                    // no toast.
                                    if (!logs.isEmpty()) {
                                        new AsyncTask<Void, Void, File>() {
                                            @Override
                                            protected File doInBackground(Void... params) {
                                                File logFile = null;
                                                try {
                                                    // The name is hekr_ followed by the current epoch
                                                    // milliseconds and .log, so each export gets a new
                                                    // file in the directory from
                                                    // SdCardUtil.getNormalSDCardPath().
                                                    logFile = new File(SdCardUtil.getNormalSDCardPath(), TextUtils.concat("hekr_", String.valueOf(System.currentTimeMillis()), ".log").toString());
                                                    FileUtils.writeStringToFile(logFile, log());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // Any write failure returns null, which
                                                    // onPostExecute treats as nothing to share.
                                                    logFile = null;
                                                }
                                                return logFile;
                                            }

                                            @Override
                                            protected void onPostExecute(File file) {

                                                // Shares only when the file was written; otherwise
                                                // the export ends without a message.
                                                if (file != null && file.exists()) {
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                                        // Below API 24 a plain file Uri goes in the intent;
                                                        // from API 24 on, passing a file Uri to another app
                                                        // throws FileUriExposedException, so the content Uri
                                                        // from ProviderUtil is used with read and write
                                                        // grants.
                                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 7.0以下
                                                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                                            intent.setType("*/*");
                                                            startActivity(Intent.createChooser(intent, "反馈日志"));
                                                        } else {
                                                            intent.putExtra(Intent.EXTRA_STREAM, ProviderUtil.getUriForFile(getActivity(), file));
                                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                            intent.setType("*/*");
                                                            startActivity(Intent.createChooser(intent, "反馈日志"));
                                                        }
                                                    } catch (Exception e) {
                                                        // A failure to start the chooser is only printed.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }.execute();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), R.string.check_app_permissions, Toast.LENGTH_SHORT).show();
                                }


                            }
                        });

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MyApplication.isDebug()) {
            MyApplication.getRefWatcher(getActivity()).watch(this);
        }

        EventBus.getDefault().unregister(this);
        Log.logEvent = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Log.LogEvent event) {
        // An event without a bean still refreshes the list.
        if (event.getLogBean() != null) {
            logs.add(event.getLogBean());
        }

        // The adapter is null between onCreate and onViewCreated, while events can already arrive.
        if (commonAdapter != null) {
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With end true it first jumps to the last row, then ALWAYS_SCROLL keeps the list pinned to
     * the bottom as rows are added; with false, transcript scrolling is off and the list stays
     * where the user left it. It reads listView and commonAdapter, so it can only be called after
     * onViewCreated.
     */
    public void setEnd(boolean end) {
        if (end) {
            listView.setSelection(commonAdapter.getCount() - 1);
        }
        listView.setTranscriptMode(end ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : ListView.TRANSCRIPT_MODE_DISABLED);
    }

    /**
     * 反馈日志
     */
    private String log() {

        // Returns an empty string when the fragment has no activity or it is finishing, so the
        // exported file then holds no text.
        if (getActivity() == null || getActivity().isFinishing()) {
            return "";
        }

        // The report is system info, then an app info block with the app id, version code, version
        // name, SDK version string and pid, then the user cache, and last all log entries taken
        // from a toArray snapshot of logs.
        return TextUtils.concat(
                AndroidUtil.printSystemInfo(),
                "\n" + "_______ APP_INFO _______",
                "\n" + "IMEI                :", AppIdUtil.getAppId(getActivity().getApplicationContext()),
                "\n" + "APP_CODE            :", String.valueOf(PackageUtil.getAppVersionCode(getActivity().getApplicationContext())),
                "\n" + "APP_Version         :", PackageUtil.getAppPackageInfo(getActivity().getApplicationContext()).versionName,
                "\n" + "SDK_Version         :", "2.0.0",
                "\n" + "Pid                 :", HekrSDK.getPid(),
                "\n" + "**************************************",
                "\n", String.valueOf(hekrUserAction.getUserCache()),
                "\n", Log.toString(logs.toArray())
        ).toString();
    }
}
