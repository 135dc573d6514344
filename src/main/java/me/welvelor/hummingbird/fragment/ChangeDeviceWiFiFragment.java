/*
 * Dialog that collects a new Wi-Fi name and password for a device. The fields start with the
 * values given to newInstance and can be refilled later through setCurrentWifi. Every action goes
 * to the host activity through OnFragmentInteractionListener. The host is asked to check Wi-Fi
 * access on each start, to open the system Wi-Fi choice, and to perform the change when the user
 * confirms. Cancel only closes the dialog.
 */
package me.welvelor.hummingbird.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import me.welvelor.hummingbird.R;

/**
 * Asks for the Wi-Fi that a device is to move to: its name and password, filled with the phone's
 * network. The host activity does the change (OnFragmentInteractionListener).
 */
public class ChangeDeviceWiFiFragment extends DialogFragment {

    /**
     * Tag the host can use to show this dialog and find it again.
     */
    public static final String TAG = ChangeDeviceWiFiFragment.class.getSimpleName();
    private static final String ARG_SSID = "ssid";
    private static final String ARG_PSW = "psw";

    private OnFragmentInteractionListener listener;
    private EditText ssidInput;
    private EditText pswInput;

    public static ChangeDeviceWiFiFragment newInstance(String ssid, String psw) {
        ChangeDeviceWiFiFragment fragment = new ChangeDeviceWiFiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SSID, ssid);
        args.putString(ARG_PSW, psw);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener, or this cast fails.
        listener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.device_detail_change_wifi);
        View view = inflater.inflate(R.layout.fragment_change_device_wifi, container, false);
        ssidInput = view.findViewById(R.id.et_ssid);
        pswInput = view.findViewById(R.id.et_psw);
        // Prefills both fields from the arguments. The host may later replace them with
        // setCurrentWifi.
        setCurrentWifi(getArguments().getString(ARG_SSID), getArguments().getString(ARG_PSW));
        view.findViewById(R.id.tv_choose_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.jumpToSetWiFiPage();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed. The password is passed exactly as typed, so leading or
                // trailing spaces in it are kept.
                listener.onFragmentInteraction(ssidInput.getText().toString().trim(), pswInput.getText().toString());
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without telling the host, so nothing is changed.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host checks that the phone's Wi-Fi name can be read, and asks for location if not.
        listener.onShowDialog();
    }

    /**
     * Fills in the network that the phone is on now.
     */
    public void setCurrentWifi(String ssid, String psw) {
        // Before onCreateView the fields do not exist, so the call does nothing. onCreateView then
        // fills them from the arguments instead.
        if (ssidInput != null) {
            ssidInput.setText(ssid);
            pswInput.setText(psw);
        }
    }

    /**
     * The host's side of the dialog: a check on each start, the confirmed name and password, and
     * the jump to system Wi-Fi settings.
     */
    public interface OnFragmentInteractionListener {
        void onShowDialog();

        void onFragmentInteraction(String ssid, String psw);

        void jumpToSetWiFiPage();
    }
}
