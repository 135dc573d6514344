/*
 * Shows a searchable view of the app's log records. onCreate copies the records Log already holds,
 * and further records are appended as Log.LogEvent events arrive through EventBus. The list shows
 * only the matches, held in searchList, which search() rebuilds from the full record list when the
 * search button is pressed or an event arrives while the text box is not empty. EventBus
 * registration and the Log.logEvent flag are set in onCreate and undone in onDestroy.
 */
package me.welvelor.hummingbird.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import me.welvelor.hekrsdk.bean.LogBean;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends android.app.Fragment implements View.OnClickListener {

    /**
     * Every record seen so far, starting with a copy of Log.getLogs(); the search always runs over
     * this list and never over the previous results.
     */
    private List<LogBean> logs;
    /**
     * The list handed to the adapter. It is cleared and refilled in place rather than replaced, so
     * the adapter keeps working on the same object and notifyDataSetChanged() shows the new
     * contents.
     */
    private ArrayList<LogBean> searchList;
    private ListView  listView;
    private CommonAdapter commonAdapter;
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logs = new ArrayList<>();
        searchList = new ArrayList<>();
        logs.addAll(Log.getLogs());
        EventBus.getDefault().register(this);
        // Cleared again in onDestroy, so the flag is on only while this fragment exists.
        Log.logEvent = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_search, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_log_search);
        editText = view.findViewById(R.id.key_point_text);
        ((ImageView) view.findViewById(R.id.search_btn)).setOnClickListener(this);
        commonAdapter = new CommonAdapter<LogBean>(getActivity(), R.layout.layout_log, searchList) {
            @Override
            public void convert(ViewHolder viewHolder, LogBean logBean) {
                TextView textView = viewHolder.getView(R.id.tv_log);
                textView.setText(logBean.toString());
                // levels above android.util.Log.INFO are shown in red
                if (logBean.getLogLevel() > android.util.Log.INFO) {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
                } else {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                }
            }

        };
        listView.setAdapter(commonAdapter);
        // The "log_end" preference, false when never stored, decides whether the list starts
        // pinned to its newest row.
        setEnd(SpCache.getBoolean("log_end", false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.logEvent = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Log.LogEvent logEvent) {
        // A null record is skipped, but the current results are still refreshed below.
        if (logEvent.getLogBean() != null) {
            logs.add(logEvent.getLogBean());
        }
        // An empty search box leaves the last results as they are instead of clearing them.
        if (!TextUtils.isEmpty(editText.getText())){
            searchList.clear();
            searchList.addAll(search(editText.getText().toString(), logs));
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With isEnd, it jumps to the last row. On an empty list this is setSelection(-1).
     * ALWAYS_SCROLL then keeps the list scrolled to the bottom as rows are added, and DISABLED
     * lets it stay where the user left it.
     */
    public void setEnd(boolean isEnd) {
        if (isEnd) {
            listView.setSelection(commonAdapter.getCount() - 1);
        }
        listView.setTranscriptMode(isEnd ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : ListView.TRANSCRIPT_MODE_DISABLED);
    }

    /**
     * searchStr is compiled as a case-insensitive regular expression, not as literal text. For
     * example, "a.c" matches "ABC". Text that is no valid pattern, such as "a(", is looked for as
     * it stands. find() matches anywhere in the message, and the results keep their original
     * order.
     */
    public List<LogBean> search(String searchStr, List<LogBean> allLogs) {
        // This local list shadows the field of the same name. The result is a new list, and the
        // field is filled from it by the callers.
        List<LogBean> searchList = new ArrayList<>();
        Pattern pattern;
        try {
            pattern = Pattern.compile(searchStr, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            // Pattern.quote turns the whole string into a literal, so "a(" only matches the three
            // characters "a(" in any letter case.
            pattern = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
        }
        for (int i = 0; i < allLogs.size(); i++) {
            // Only getLogMsg() is searched, not the full toString() text shown in the row.
            if (pattern.matcher(allLogs.get(i).getLogMsg()).find()) {
                searchList.add(allLogs.get(i));
            }
        }
        return searchList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // Same refresh as in onEvent. Pressing the button with an empty box does nothing.
                if (!TextUtils.isEmpty(editText.getText())){
                    searchList.clear();
                    searchList.addAll(search(editText.getText().toString(), logs));
                    commonAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
