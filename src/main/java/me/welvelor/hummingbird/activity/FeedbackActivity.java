/*
 * Sends the text the user typed to the cloud's feedback call and closes on success; three rows
 * open the questions list, the phone information screen and the network check screen. A progress
 * indicator covers the request and is dismissed on both outcomes.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * Sends the user's feedback to the cloud. Its rows open the FAQ and the phone and network
 * details that a report about a fault goes with.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    private TitleBar titleBar;
    private EditText et_feedback;

    @Override
    public int bindLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        et_feedback = findViewById(R.id.et_feedback);
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        // This activity listens to the send button and all three rows; onClick tells them apart by
        // id.
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.layout_questions).setOnClickListener(this);
        findViewById(R.id.layout_phone_information).setOnClickListener(this);
        findViewById(R.id.layout_network_check).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // There is no default branch: a click on any other view does nothing.
        switch (v.getId()) {
            case R.id.btn_send:
                // The text is trimmed first, so input of only spaces counts as empty.
                send(et_feedback.getText().toString().trim());
                break;
            case R.id.layout_questions:
                startActivity(new Intent(this, QuestionsActivity.class));
                break;
            case R.id.layout_phone_information:
                startActivity(new Intent(this, PhoneInformationActivity.class));
                break;
            case R.id.layout_network_check:
                startActivity(new Intent(this, NetWorkCheckActivity.class));
                break;
        }
    }

    private void send(String content) {
        // Empty feedback stops here with a toast and makes no request.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.feedback_empty);
            return;
        }
        showProgress();
        HekrUserAction.getInstance(this).feedback(this, TAG, content, "", new HekrUser.FeedbackListener() {
            @Override
            public void feedbackSuccess() {
                dismissProgress();
                showToast(R.string.feedback_success);
                // The screen closes only after a success; on failure it stays open with the text
                // kept, and the error code is turned into a message.
                finish();
            }

            @Override
            public void feedFail(int errorCode) {
                dismissProgress();
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }
}
