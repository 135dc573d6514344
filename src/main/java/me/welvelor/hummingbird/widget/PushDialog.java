package me.welvelor.hummingbird.widget;

import android.app.Activity;

import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.MessageRecordBean;
import me.welvelor.hummingbird.R;

/**
 * Shows an app message that came by push: the newest of the user's messages, fetched from the
 * cloud, with its title and content.
 */
public class PushDialog {

    private static final String TAG = "PushDialog";
    private final Activity activity;

    public PushDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the newest of the user's messages, taken to be the one the push announced; a negative
     * id (no push) shows nothing.
     */
    public void messageHandler(HekrUserAction hekrUserAction, int id) {
        if (id < 0) {
            return;
        }
        hekrUserAction.getMessageRecordList(activity, TAG, 0, 1, new HekrUser.GetAppMessageRecord() {
            @Override
            public void getAppUpdateInfoSuccess(MessageRecordBean bean) {
                List<MessageRecordBean.ContentBean> content = bean.getContent();
                if (content != null && !content.isEmpty() && !activity.isFinishing()) {
                    new TitleMessageSingleButtonAlertDialog(activity).builder().setTitle(content.get(0).getTitle())
                            .setMsg(content.get(0).getContent())
                            .setPositiveButton(activity.getString(R.string.positive_button), null).show();
                }
            }

            @Override
            public void getAppUpdateInfoFail(int errorCode) {
            }
        });
    }
}
