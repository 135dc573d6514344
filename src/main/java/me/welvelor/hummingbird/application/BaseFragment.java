/*
 * Abstract base for the app's fragments. It inflates the layout id a subclass returns, then, once
 * the view exists, creates a progress dialog and a toast helper and calls the subclass hooks in a
 * fixed order: initParams with the host activity's intent, initView, setListeners, initData. The
 * toast and progress helpers work only after onViewCreated, because both fields are null before
 * it. On destroy it hands the fragment to the leak watcher in debug builds and cancels pending
 * user-action requests tagged with TAG.
 */
package me.welvelor.hummingbird.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.litesuits.common.assist.Toastor;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.widget.Progress;

public abstract class BaseFragment extends Fragment {

    /**
     * This names BaseFragment itself, not getClass(), so every subclass gets the same value
     * "BaseFragment". onDestroy cancels requests by this tag, so that cancel covers all fragments'
     * requests with that tag.
     */
    protected final String TAG = BaseFragment.class.getSimpleName();

    private Progress mProgress;
    private Toastor  mToastor;
    private View     mRootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mRootView = inflater.inflate(bindLayout(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Until this runs, mProgress and mToastor are null. The progress methods then do nothing,
        // and showToast would throw NullPointerException.
        mProgress = Progress.get(getContext(), true, false, null);
        mToastor = new Toastor(getContext());

        // Parameters are read before views are bound, and listeners and data loading run only
        // after initView has set up the views.
        initParams(getActivity().getIntent(), savedInstanceState);
        initView(view);
        setListeners();
        initData();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (MyApplication.isDebug()) {
            MyApplication.getRefWatcher(getActivity()).watch(this);
        }

        // getContext() returns null once the fragment is detached, and then the request cancel is
        // skipped.
        Context context = getContext();
        if (context != null) {
            HekrUserAction.getInstance(context).cancelRequestByTag(TAG);
        }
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
    public abstract void initView(View view);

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
        mToastor.getSingletonToast(this.getString(strId)).show();
    }

    /**
     * Show custom progress
     */
    public void showProgress() {
        // Nothing happens before onViewCreated or while the activity is detached or finishing. A
        // dialog that is already showing is dismissed and then shown again.
        if (mProgress != null && getActivity() != null && !getActivity().isFinishing()) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
            mProgress.show();
        }
    }

    /**
     * Show custom progress
     */
    public void showProgress(boolean needCancel, boolean dismissWhenTouchOuside) {
        if (mProgress != null && getActivity() != null && !getActivity().isFinishing()) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
            // These settings stay on the same dialog, so later plain showProgress() calls keep
            // them.
            mProgress.setCancelable(needCancel);
            mProgress.setCanceledOnTouchOutside(dismissWhenTouchOuside);
            mProgress.show();
        }
    }

    /**
     * Dismiss progress
     */
    public void dismissProgress() {
        // It has the same guards as showProgress. Dismissing a dialog that is not showing is a
        // no-op.
        if (mProgress != null && getActivity() != null && !getActivity().isFinishing()) {
            mProgress.dismiss();
        }
    }
}
