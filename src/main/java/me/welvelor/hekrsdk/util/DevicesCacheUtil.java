package me.welvelor.hekrsdk.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.bean.DeviceBean;

/**
 * The last device list that the cloud gave, kept for when the cloud can't be reached.
 */
public class DevicesCacheUtil {

    private static final String DEVICES = "devices_cache";

    public static void saveDevices(Context context, List<DeviceBean> devices) {
        prefs(context).edit().putString(DEVICES, JSON.toJSONString(devices)).apply();
    }

    /**
     * The saved list; empty when none was saved.
     */
    public static List<DeviceBean> readDeviceLists(Context context) {
        String devices = prefs(context).getString(DEVICES, "");
        return devices.isEmpty() ? new ArrayList<DeviceBean>() : JSON.parseArray(devices, DeviceBean.class);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("hekr_devices", Context.MODE_PRIVATE);
    }
}
