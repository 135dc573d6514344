/*
 * Lists every entry that SpCache.getAll() returns as one row showing a type name, the key and the
 * value. The type name is taken from the value's runtime class, and a SimpleAdapter binds the
 * three fields to the row's text views.
 */
package me.welvelor.hummingbird.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;

public class SpFragment extends android.app.Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.lv_sp);
        Map<String, ?> map = SpCache.getAll();
        List<Map<String, Object>> list = new ArrayList<>();
        // One row map per stored entry, each with the same three keys the adapter reads.
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            String type;
            if (value instanceof String) {
                type = "String";
            } else if (value instanceof Integer) {
                type = "Integer";
            } else if (value instanceof Float) {
                type = "Float";
            } else if (value instanceof Boolean) {
                type = "Boolean";
            } else if (value instanceof Long) {
                type = "Long";
            } else {
                // Covers any other type, such as a string set, and a null value.
                type = "UnKnow";
            }
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("key", key);
            hashMap.put("value", value);
            hashMap.put("type", type);
            list.add(hashMap);
        }
        // The "type", "key" and "value" entries go to tv_type, tv_key and tv_value in that order.
        // SimpleAdapter sets non-string values as their toString() text and null as empty text.
        listView.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.item_layout_sp, new String[]{"type", "key", "value"}, new int[]{R.id.tv_type, R.id.tv_key, R.id.tv_value}));
    }
}
