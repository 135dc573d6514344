/*
 * Lists the devices that were passed in, with a bind state per row. A tap on a row not yet bound
 * reports its position to the host activity. The host then binds that device and reports the
 * outcome through bindResult. bindResult overwrites that row's state and redraws the list. The
 * states array is filled once, on first view creation, and the row click handler and bindResult
 * both use it. Dismissal is forwarded to the host through onDismiss.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import me.welvelor.hekrsdk.bean.QuickConfigDeviceBean;
import me.welvelor.hummingbird.R;

/**
 * The devices on the phone's Wi-Fi that can be bound at once; a tap on one asks the activity
 * (OnFragmentInteractionListener) to bind it, and its row then shows how that went.
 */
public class QuickConfigFragment extends DialogFragment {

    public static final String TAG = "QuickConfigFragment";

    /**
     * Implemented by the host activity. It receives the list position of the device to bind, and a
     * notice when the dialog closes.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int index);

        void onDismiss();
    }

    /**
     * Read back from the arguments in onCreateView. Row positions, states indices and listener
     * indices all refer to this list.
     */
    private ArrayList<QuickConfigDeviceBean> devices;
    /** Per device: the string of its bind state. */
    private int[] states;
    /**
     * Created in onCreateView. bindResult relies on it, so bindResult must not run before the view
     * exists.
     */
    private CommonAdapter<QuickConfigDeviceBean> adapter;
    private OnFragmentInteractionListener listener;

    public static QuickConfigFragment newInstance(ArrayList<QuickConfigDeviceBean> devices) {
        QuickConfigFragment fragment = new QuickConfigFragment();
        Bundle args = new Bundle();
        // The list is stored in the arguments as a Serializable, so onCreateView reads it back
        // from there.
        args.putSerializable("devices", new ArrayList<>(devices));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener; otherwise this cast
        // throws ClassCastException.
        listener = (OnFragmentInteractionListener) activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.quick_config_title);
        devices = (ArrayList<QuickConfigDeviceBean>) getArguments().getSerializable("devices");
        // The states are filled only when the array is still null. A later onCreateView on the
        // same instance keeps the bound and failed results already recorded, rather than resetting
        // every row to "tap to bind".
        if (states == null) {
            states = new int[devices.size()];
            Arrays.fill(states, R.string.quick_config_tap_to_bind);
        }
        ListView list = (ListView) inflater.inflate(R.layout.fragment_quick_config, container, false);
        adapter = new CommonAdapter<QuickConfigDeviceBean>(getActivity(), R.layout.layout_quick_devices_item, devices) {
            @Override
            public void convert(ViewHolder holder, QuickConfigDeviceBean device) {
                holder.setText(R.id.quick_device_name, device.getName());
                // The state is looked up by the device's position in devices, so states stays
                // aligned with the list order.
                holder.setText(R.id.quick_device_state, getString(states[devices.indexOf(device)]));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a row already bound ignores taps. A row whose bind failed can be tapped
                // again to retry.
                if (states[position] != R.string.quick_config_bound) {
                    listener.onFragmentInteraction(position);
                }
            }
        });
        return list;
    }

    /**
     * The index is the position that was passed to onFragmentInteraction. For example,
     * bindResult(2, false) sets states[2] to the failed text, and row 2 stays tappable for a
     * retry.
     */
    public void bindResult(int index, boolean ok) {
        states[index] = ok ? R.string.quick_config_bound : R.string.quick_config_bind_failed;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
