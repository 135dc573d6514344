/*
 * Keeps the latest device list and report that the host pushes through refresh, and shows each
 * device with the text for its step. showError and showComplete mark the end; after that, tapping
 * an unbound device asks the host to explain it, and the buttons follow whether any device is
 * bound: Complete passes the devices and report to the host's feedBack, Try again calls its reset.
 * It is made through newInstance, whose "status" string heads the page.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.config.ui.activity.ConfigActivity;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;

/**
 * The devices of a running configuration, each with the step it reached. Once it ended, a tap on
 * a device that wasn't bound tells why, and Complete (a device bound) or Try again (none) shows.
 */
public class ConfigFragment extends BaseFragment {

    /**
     * The same list the adapter shows; refresh fills it in place, so the adapter keeps its
     * reference.
     */
    private final List<ConfigModel> models = new ArrayList<>();
    /**
     * Replaced whole by each refresh; Complete passes whatever was given last.
     */
    private ArrayList<ConfigFeedBackStatusBean> statuses = new ArrayList<>();
    private CommonAdapter<ConfigModel> adapter;
    private View complete;
    private View retry;
    /**
     * False while the configuration runs; showError and showComplete both set it, and nothing here
     * sets it back.
     */
    private boolean ended;

    public static ConfigFragment newInstance(String status) {
        ConfigFragment fragment = new ConfigFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_config;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.config_status)).setText(getArguments().getString("status"));
        complete = view.findViewById(R.id.config_complete);
        retry = view.findViewById(R.id.config_retry);
        // Indexed by the model's step, 0 to 4, so the array needs at least five entries.
        final String[] steps = getResources().getStringArray(R.array.config_steps);
        adapter = new CommonAdapter<ConfigModel>(getActivity(), R.layout.item_config_device, models) {
            @Override
            public void convert(ViewHolder holder, ConfigModel model) {
                holder.setText(R.id.config_device_name, model.getName());
                holder.setText(R.id.config_device_step, steps[model.getStep()]);
            }
        };
        ListView list = view.findViewById(R.id.config_devices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the configuration runs and on bound devices; an unbound
                // one after the end goes to the host's configFailRefresh.
                if (ended && !models.get(position).isSuccess()) {
                    ((ConfigActivity) getActivity()).configFailRefresh(models.get(position));
                }
            }
        });
        // showError or showComplete may be called before the views exist; calling showButtons here
        // applies the ended flag once they do.
        showButtons();
    }

    @Override
    public void setListeners() {
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConfigActivity) getActivity()).feedBack(models, statuses);
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConfigActivity) getActivity()).reset();
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Also works before initView: the data is kept, and the adapter shows it when it is made.
     */
    public void refresh(List<ConfigModel> datas, ArrayList<ConfigFeedBackStatusBean> statuses) {
        models.clear();
        models.addAll(datas);
        this.statuses = statuses;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same effect as showComplete; which buttons show depends on the data, not on which of the two
     * is called.
     */
    public void showError() {
        ended = true;
        showButtons();
    }

    public void showComplete() {
        ended = true;
        showButtons();
    }

    /**
     * complete is null until initView runs, so nothing happens before then. Example: ended with
     * one device on step 4 shows only Complete; ended with no device bound, or none at all, shows
     * only Try again; before the end both stay hidden.
     */
    private void showButtons() {
        if (complete != null) {
            boolean bound = false;
            for (ConfigModel model : models) {
                bound |= model.isSuccess();
            }
            complete.setVisibility(ended && bound ? View.VISIBLE : View.GONE);
            retry.setVisibility(ended && !bound ? View.VISIBLE : View.GONE);
        }
    }
}
