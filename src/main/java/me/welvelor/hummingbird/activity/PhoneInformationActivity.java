/*
 * Shows a snapshot of the device's build details with the current time and lets the user copy that
 * text to the clipboard. initView finds the views and setListeners wires the back and copy
 * actions. initData fills the text and fetches the clipboard service that copy later uses.
 */
package me.welvelor.hummingbird.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;

public class PhoneInformationActivity extends BaseActivity {
    private TextView phone_content;
    private TitleBar titleBar;
    private Button copy;
    private ClipboardManager myClipboard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        phone_content = findViewById(R.id.phone_content);
        titleBar = findViewById(R.id.title);
        copy = findViewById(R.id.copy);
    }

    @Override
    public void setListeners() {
        // Back handling is attached only if the layout has a TitleBar with this id.
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    finish();
                }
            });
        }
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy();
            }
        });
    }

    @Override
    public void initData() {
        phone_content.setText(printSystemInfo());
        // copy reads from this manager, so copying works only after initData has run.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }
    /**
     * Builds the report: a localized heading, the time as yyyy-MM-dd HH:mm:ss in the default
     * locale, then build ID, brand, model, release and SDK, a blank line, and the bootloader and
     * both CPU ABIs.
     */
    public String printSystemInfo() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        String nowTime = sdf.format(date);

        StringBuilder content = new StringBuilder();
        content.append(getString(R.string.activity_phone_information_system_tip) + "\n");
        content.append(nowTime + "\n\n");
        // The spaces after each label line up the colons in the on-screen text.
        content.append("ID                       :" + Build.ID + "\n");
        content.append("BRAND              :" + Build.BRAND + "\n");
        content.append("MODEL              :" + Build.MODEL + "\n");
        content.append("RELEASE           :" + Build.VERSION.RELEASE + "\n");
        // SDK is the string form of the API level.
        content.append("SDK                    :" + Build.VERSION.SDK + "\n\n");
        content.append("BOOTLOADER  :" + Build.BOOTLOADER + "\n");
        content.append("CPU_ABI            :" + Build.CPU_ABI + "\n");
        content.append("CPU_ABI2         :" + Build.CPU_ABI2 + "\n");

        return content.toString();
    }

    public void copy()  {
        try {
            // Copies whatever the view currently shows, which is the text set in initData, under
            // the label "text".
            ClipData originalClip = ClipData.newPlainText("text", phone_content.getText().toString()); //Copying data.
            myClipboard.setPrimaryClip(originalClip);
            Toast.makeText(getApplicationContext(),"Text Copied",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_phone_information;
    }
}
