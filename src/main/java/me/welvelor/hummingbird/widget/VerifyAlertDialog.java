package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.Validator;

/**
 * Asks before a verify code is sent to a mobile number or an email address, then sends it. Once
 * the cloud has sent it, VerifyCodeSuccess.getToken is called; a failure shows its toast. A user
 * name that is neither a mobile number nor an email address gets a toast instead of the dialog.
 */
public class VerifyAlertDialog extends AlertDialogBase<VerifyAlertDialog> {

    private static final String TAG = "VerifyAlertDialog";

    public interface VerifyCodeSuccess {
        void getToken(String jsonData);
    }

    private final Context context;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private VerifyCodeSuccess verifyCodeSuccess;

    public VerifyAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Also hears the cancel button (null for none).
     */
    public VerifyAlertDialog setNegativeButton(View.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    /**
     * Also hears the send button (null for none).
     */
    public VerifyAlertDialog setPositiveButton(View.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public VerifyAlertDialog setVerifyCodeSuccess(VerifyCodeSuccess verifyCodeSuccess) {
        this.verifyCodeSuccess = verifyCodeSuccess;
        return this;
    }

    /**
     * Shows the dialog for the user name; its send button sends a code of the type (one of
     * HekrUserAction's CODE_TYPE_).
     */
    public void show(final HekrUserAction hekrUserAction, final String userName, final int type) {
        final boolean email = Validator.isEmail(userName);
        if (!email && !Validator.isMobile(userName)) {
            Toast.makeText(context, R.string.error_user_name, Toast.LENGTH_SHORT).show();
            return;
        }
        setTitle(context.getString(R.string.get_code));
        setMsg(context.getString(R.string.verify_send_code_to, userName));
        setNegativeButton(context.getString(R.string.negative_button), negativeListener);
        setPositiveButton(context.getString(R.string.verify_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                HekrUser.GetVerifyCodeListener listener = new HekrUser.GetVerifyCodeListener() {
                    @Override
                    public void getVerifyCodeSuccess() {
                        if (verifyCodeSuccess != null) {
                            verifyCodeSuccess.getToken("");
                        }
                    }

                    @Override
                    public void getVerifyCodeFail(int errorCode) {
                        Toast.makeText(context, HekrCommandUtil.errorCode2Msg(errorCode), Toast.LENGTH_SHORT).show();
                    }
                };
                if (email) {
                    hekrUserAction.getVerifyCodeByEmail(context, TAG, userName, type, listener);
                } else {
                    hekrUserAction.getVerifyCode(context, TAG, userName, type, listener);
                }
            }
        });
        show();
    }
}
