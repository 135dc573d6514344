/*
 * Keeps three maps keyed by device id (the models in report order, each device's five step times,
 * and its latest bind info) and fills them from the engine's onAdd and onUpdate callbacks, while a
 * one-second timer thread posts progress ticks to the main thread. The running flag gates update,
 * tick and end, so whatever arrives after stopConfig is dropped. A start method must come first:
 * prepare stops any earlier run and clears the maps, then run sets the state and starts the timer
 * and the engine. end stops the run once and picks one of the view's fail, success or error pages.
 */
package me.welvelor.hummingbird.config.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.welvelor.hekrconfig.common.CommonDeviceConfig;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.config.model.StepTimeBean;
import me.welvelor.hummingbird.config.ui.activity.ConfigActivity;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.feedback.ConfigFeedBackStatusBean;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.inter.HekrConfigCallback;

/**
 * Runs a configuration for the config page: gets the cloud's pin code (smart config) or takes the
 * one got before (AP config), runs the config engine for CONFIG_TIME, follows each device that
 * reports through its steps to its bind, and ends when every device found has a result or the
 * time is up.
 */
public class ConfigPresenter implements HekrConfigCallback {

    /**
     * Tags the pin-code request, so destroy can cancel it by the same tag.
     */
    private static final String TAG = ConfigPresenter.class.getSimpleName();
    /** How long a configuration looks for devices. */
    private static final long CONFIG_TIME = 60000;
    /**
     * The timer's period in milliseconds; CONFIG_TIME / TICK gives 60 ticks to the end.
     */
    private static final long TICK = 1000;
    /** A device's report times: its four steps, then the configuration's end. */
    private static final int STEP_TIMES = 5;

    private final ConfigActivity activity;
    private final IConfigView view;
    /**
     * Ticks come from the timer's thread and are posted here so that tick's view calls run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private INewConfig config;
    private String ssid;
    private String pwd;
    private boolean running;
    private long startTime;
    /**
     * Insertion order keeps devices in the order they first reported; end takes the first one for
     * the error reason.
     */
    private final Map<String, ConfigModel> models = new LinkedHashMap<>();
    /**
     * Five StepTimeBeans per device, for steps 1 to 5; the fifth is set only by end.
     */
    private final Map<String, ArrayList<StepTimeBean>> stepTimes = new HashMap<>();
    private final Map<String, JSONObject> bindInfos = new HashMap<>();

    /** Counts the configuration's seconds on a thread of its own, by the wall clock. */
    private ScheduledExecutorService timer;
    /**
     * Reset to 0 by each run, then one more per second.
     */
    private int ticks;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick posted before stopConfig can still reach the handler afterwards, so it stops
            // here.
            if (!running) {
                return;
            }
            ticks++;
            // Example: after 15 ticks, 15 * 1000 * 100 / 60000 = 25 percent; min keeps the value
            // at 100 at most.
            view.refreshConfigProgress(Math.min(100f, ticks * TICK * 100f / CONFIG_TIME));
            // At tick 60 the time is up, and end also shuts the timer down.
            if (ticks * TICK >= CONFIG_TIME) {
                end();
            }
        }
    };

    public ConfigPresenter(ConfigActivity activity, IConfigView view) {
        this.activity = activity;
        this.view = view;
    }

    public void setConfiguration(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
    }

    /** Smart config: the devices waiting in configuration mode hear the Wi-Fi from the phone. */
    public void startConfig() {
        prepare("");
        // Tagged so that destroy can cancel the request if the page closes before the answer
        // comes.
        HekrUserAction.getInstance(activity).getPinCode(activity, TAG, ssid, new HekrUser.GetPinCodeListener() {
            @Override
            public void getSuccess(String pinCode) {
                run(pinCode, false);
            }

            @Override
            public void getFail(int errorCode) {
                pinCodeFail(errorCode);
            }

            @Override
            public void getFailInSuccess() {
                // This case reports code 80003, the same code run uses for a pin code that isn't
                // six characters long.
                pinCodeFail(80003);
            }
        });
    }

    /** AP config, the phone being on the device's own Wi-Fi, with the pin code got before. */
    public void startApConfig(String pinCode) {
        prepare(pinCode);
        // isEmpty covers both null and ""; then the engine never starts and only the pin-code
        // failure is shown.
        if (TextUtils.isEmpty(pinCode)) {
            pinCodeFail(80002);
        } else {
            run(pinCode, true);
        }
    }

    private void prepare(String pinCode) {
        // Stops the earlier run's timer and engine before the maps are cleared, so none of its
        // reports land in the new run.
        stopConfig();
        models.clear();
        stepTimes.clear();
        bindInfos.clear();
        view.start(pinCode);
    }

    private void pinCodeFail(int errorCode) {
        ArrayList<ConfigFeedBackStatusBean> list = new ArrayList<>();
        // A single entry with no device id and the error code; the last value is 0.
        list.add(new ConfigFeedBackStatusBean("", errorCode, 0));
        view.getPinCodeFail(list);
    }

    private void run(String pinCode, boolean softAp) {
        // Only a six-character pin code goes on; for example "12345" reports 80003 and nothing
        // starts.
        if (pinCode.length() != 6) {
            pinCodeFail(80003);
            return;
        }
        view.getFeedBackPinCode(pinCode);
        view.getPinCodeSuccess(activity.getString(R.string.config_status_searching));
        Map<String, String> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("password", pwd);
        params.put("pinCode", pinCode);
        config = new CommonDeviceConfig();
        // running must be true before the engine starts, or update would drop its first reports.
        running = true;
        // uptimeMillis doesn't jump when the wall clock is changed; every step time is measured
        // from here.
        startTime = SystemClock.uptimeMillis();
        ticks = 0;
        // A new executor for each run; stopConfig shuts the previous one down.
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.post(tick);
            }
        }, TICK, TICK, TimeUnit.MILLISECONDS);
        if (softAp) {
            config.startSoftAPConfig(activity, params, this);
        } else {
            config.startConfig(activity, params, this);
        }
    }

    public void stopConfig() {
        // Cleared first, so ticks already posted and late engine reports are ignored.
        running = false;
        if (timer != null) {
            timer.shutdownNow();
        }
        if (config != null) {
            config.stopConfig();
        }
    }

    public void destroy() {
        stopConfig();
        // Besides stopping the run, cancels a pin-code request that has not been answered yet.
        HekrUserAction.getInstance(activity).cancelRequestByTag(TAG);
    }

    public void finish() {
        view.finishPage(statuses());
    }

    /** The user is done: the report goes, the devices' screens reload, the page closes. */
    public void complete() {
        stopConfig();
        // Stopping first means no tick or report changes the data after the report is taken.
        view.completePage(statuses(), succeeded());
        EventBus.getDefault().post(new RefreshEvent(1));
        activity.finish();
    }

    /** Explains why the device stopped where it did. */
    public void jumpErrorPage(ConfigModel item, Class<?> page) {
        activity.startActivity(new Intent(activity, page).putExtra("model", item));
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError() {
        // An error from the engine ends the run like a timeout, with the devices found so far.
        end();
    }

    @Override
    public void onAdd(ConfigDevice device) {
        update(device);
    }

    @Override
    public void onUpdate(ConfigDevice device) {
        update(device);
    }

    @Override
    public void onResult(List<ConfigDevice> devices) {
    }

    @Override
    public void onStop() {
    }

    private void update(ConfigDevice device) {
        if (!running) {
            return;
        }
        // Read before this device is added, so it is true only for the first device of the run.
        boolean first = models.isEmpty();
        ConfigModel model = models.get(device.getDevTid());
        if (model == null) {
            model = new ConfigModel(device.getDevTid());
            // The name starts as the device id; the "name" from bind info replaces it when
            // present.
            model.setName(device.getDevTid());
            models.put(device.getDevTid(), model);
            ArrayList<StepTimeBean> times = new ArrayList<>();
            for (int i = 1; i <= STEP_TIMES; i++) {
                times.add(new StepTimeBean(i));
            }
            stepTimes.put(device.getDevTid(), times);
        }
        JSONObject bindInfo = device.getBindInfo();
        if (bindInfo != null) {
            bindInfos.put(device.getDevTid(), bindInfo);
            // Keeps the current name when the bind info has no "name".
            model.setName(bindInfo.optString("name", model.getName()));
        }
        // Bind result 0 means bound; any other code except BIND_PENDING stops the device on the
        // cloud step with that code; while pending, the device's own step is used, capped at
        // STEP_CLOUD, so device step 4 shows as 3.
        if (device.getBindResultCode() == 0) {
            model.setStep(ConfigModel.STEP_BOUND);
            model.setErrorCode(0);
        } else if (device.getBindResultCode() != ConfigDevice.BIND_PENDING) {
            model.setStep(ConfigModel.STEP_CLOUD);
            model.setErrorCode(device.getBindResultCode());
        } else {
            model.setStep(Math.min(device.getStep(), ConfigModel.STEP_CLOUD));
            model.setErrorCode(device.getErrorCode());
        }
        long passed = SystemClock.uptimeMillis() - startTime;
        // Each step reached is timed once, the first time it is seen; a jump from step 1 straight
        // to 3 gives steps 2 and 3 the same time.
        for (StepTimeBean time : stepTimes.get(device.getDevTid())) {
            if (time.getStep() <= model.getStep() && time.getTime() < 0) {
                time.setTime(passed);
            }
        }
        if (first) {
            view.jumpToDetail(activity.getString(R.string.config_status_found));
        }
        view.refreshConfigState(new ArrayList<>(models.values()), statuses());
        // A device is done once it is bound or has stopped with a code; when all are done, the run
        // ends before its time is up.
        boolean done = true;
        for (ConfigModel m : models.values()) {
            done &= m.isSuccess() || m.getErrorCode() != 0;
        }
        if (done) {
            end();
        }
    }

    /** Every device found has its result, or the time is up. */
    private void end() {
        if (!running) {
            return;
        }
        stopConfig();
        long passed = SystemClock.uptimeMillis() - startTime;
        for (ArrayList<StepTimeBean> times : stepTimes.values()) {
            // The fifth entry gets the end time for every device, whatever steps it reached.
            times.get(STEP_TIMES - 1).setTime(passed);
        }
        // Three outcomes: no device reported, at least one bound, or devices that all failed.
        if (models.isEmpty()) {
            view.jumpToFail(statuses(), "");
        } else if (succeeded()) {
            view.jumpToSuccess(statuses());
        } else {
            // The reason shown is the first device's, in report order.
            view.jumpToError(statuses(), reason(activity, models.values().iterator().next()));
        }
    }

    private boolean succeeded() {
        for (ConfigModel model : models.values()) {
            if (model.isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /** Why a device that wasn't bound stopped on its step. */
    public static String reason(Context context, ConfigModel model) {
        String[] reasons = context.getResources().getStringArray(R.array.config_fail_reasons);
        // The step picks the reason: step 1 takes index 0 and step 3 index 2; step 0 also takes
        // index 0, and a step beyond the array's length takes its last entry.
        return reasons[Math.max(0, Math.min(model.getStep(), reasons.length) - 1)];
    }

    /**
     * The report so far: a device's currentType is its step + 1 (2-4), 5 once bound; with no
     * device, one entry of type 1.
     */
    private ArrayList<ConfigFeedBackStatusBean> statuses() {
        ArrayList<ConfigFeedBackStatusBean> list = new ArrayList<>();
        for (ConfigModel model : models.values()) {
            ConfigFeedBackStatusBean status = new ConfigFeedBackStatusBean(model.getDevTid(), model.getErrorCode(),
                    model.isSuccess() ? 5 : model.getStep() + 1);
            status.setStepTimeBeanArrayList(stepTimes.get(model.getDevTid()));
            JSONObject info = bindInfos.get(model.getDevTid());
            // The bind info goes as a JSON array holding one object, or null when the device sent
            // none.
            status.setFirmInfo(info == null ? null : new JSONArray().put(info).toString());
            list.add(status);
        }
        if (list.isEmpty()) {
            // With no device, the report is one entry of type 1 with an empty id and code 0.
            list.add(new ConfigFeedBackStatusBean("", 0, 1));
        }
        return list;
    }
}
