/*
 * Static helpers: a parser that turns a URL query into a key-value map, a merger that flattens a
 * JSON array of objects into one object, and a lookup that fetches a device by its tid and hands
 * the first match to a CallBack.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonHelper {

    public static HashMap<String,String> urlSplit(String url) {
        HashMap<String,String> hashMap=new HashMap<>();
        // Returns null unless the URL contains "?", "&" and "=", so "a?x=1" gives null while
        // "a?x=1&y=2" gives {x=1, y=2}.
        if (!TextUtils.isEmpty(url) && url.contains("?") && url.contains("&") && url.contains("=")) {
           String query= url.substring(url.indexOf("?") + 1, url.length());
           String []pairs=query.split("&");
            if (pairs.length > 0) {
                for (String pair : pairs) {
                    // Pairs without exactly one "=" are dropped. "k=a=b" splits into three parts,
                    // and "k=" splits into one because trailing empty strings are removed.
                    String []keyValue = pair.split("=");
                    if (keyValue.length == 2) {
                        hashMap.put(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
            }
          return hashMap;
        }
        return null;
    }

    public static JSONObject HuaWeiMsg(String json)  {
        JSONObject rtnJson=new JSONObject();
        try {
            // Later keys overwrite earlier ones and each value is stored as a string, so
            // [{"a":1},{"a":2,"b":3}] gives {"a":"2","b":"3"}. On a JSONException the keys
            // gathered so far are returned.
            JSONArray datas = new JSONArray(json);
            for (int i = 0; i < datas.length(); ++i) {
                JSONObject data = (JSONObject) datas.get(i);
                Iterator it = data.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = data.getString(key);
                    rtnJson.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rtnJson;
    }

    /**
     * 通过tid获取设备
     */
    public static void getDeviceUseTid(Context context, String tag, HekrUserAction hekrUserAction, String devTid, final CallBack callBack) {
        // On success the callback gets the first device, but an empty list or a null first entry
        // produces no callback at all. On failure the callback gets null.
        hekrUserAction.getDevices(context, tag, devTid, new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(List<DeviceBean> deviceBeans) {
                if (deviceBeans != null && !deviceBeans.isEmpty() && deviceBeans.get(0) != null) {
                    callBack.callBackDevice(deviceBeans.get(0));
                }
            }

            @Override
            public void getDevicesFail(int errorCode) {
                Log.i("CommonHelper", "Getting device failure through tid: " + HekrCommandUtil.errorCode2Msg(errorCode));
                callBack.callBackDevice(null);
            }
        });
    }

    public interface CallBack {
        void callBackDevice(DeviceBean deviceBean);
    }

}
