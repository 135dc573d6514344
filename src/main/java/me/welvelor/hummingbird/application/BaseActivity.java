package me.welvelor.hummingbird.application;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.litesuits.common.assist.Toastor;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.widget.Progress;

/**
 * Subclasses supply the layout and four hooks; onCreate sets the layout and then calls them in a
 * fixed order: initParams, initView, setListeners, initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Progress mProgress;
    private Toastor  mToastor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgress = Progress.get(this, true, false, null);
        mToastor = new Toastor(this);

        setContentView(bindLayout());
        initParams(getIntent(), savedInstanceState);
        initView();
        setListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Screens tag their requests with their class's simple name.
        HekrUserAction.getInstance(this).cancelRequestByTag(getClass().getSimpleName());
    }

    /**
     * Set Bind layout res id
     */
    public abstract int bindLayout();

    /**
     * Init or Set some param for page
     *
     * @param intent intent
     * @param savedInstanceState The instance
     */
    public abstract void initParams(Intent intent, Bundle savedInstanceState);

    /**
     * Init all view
     */
    public abstract void initView();

    /**
     * Set listeners
     */
    public abstract void setListeners();

    /**
     * Handle some other data of business
     */
    public abstract void initData();

    /**
     * Show toast
     *
     * @param msg message of String
     */
    protected void showToast(String msg) {
        mToastor.getSingletonToast(msg).show();
    }

    /**
     * Show toast
     *
     * @param strId message of int
     */
    protected void showToast(int strId) {
        mToastor.getSingletonToast(getString(strId)).show();
    }

    /**
     * Show custom progress
     */
    public void showProgress() {
        showProgress(true, false, null);
    }

    /**
     * Show custom progress
     */
    public void showProgress(boolean needCancel, boolean dismissWhenTouchOutside) {
        showProgress(needCancel, dismissWhenTouchOutside, null);
    }

    /**
     * Show custom progress; the listener hears when the user cancels it.
     */
    public void showProgress(boolean needCancel, boolean dismissWhenTouchOutside,
                             DialogInterface.OnCancelListener cancelListener) {
        // Showing a dialog on a finishing activity fails, so nothing is shown then.
        if (!isFinishing()) {
            // Dismiss first so the new cancel settings take effect on a fresh show.
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
            mProgress.setCancelable(needCancel);
            mProgress.setCanceledOnTouchOutside(dismissWhenTouchOutside);
            mProgress.setOnCancelListener(cancelListener);
            mProgress.show();
        }
    }

    /**
     * Dismiss progress
     */
    public void dismissProgress() {
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
