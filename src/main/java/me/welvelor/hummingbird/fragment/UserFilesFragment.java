/*
 * Shows the user's files in a three-column grid, fetched in pages of 20. Page 0 is requested when
 * the view is created and on each swipe refresh. The next page is requested when scrolling stops
 * at the last item and the previous page was full. mPage, addMoreFlag and list are changed only in
 * the success callback, and all requests carry TAG so onDestroy can cancel them.
 */
package me.welvelor.hummingbird.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.litesuits.common.assist.Toastor;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.UserFileBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.adapter.UserFilesAdapter;
import me.welvelor.hummingbird.util.HekrCommandUtil;

public class UserFilesFragment extends android.app.Fragment {
    private UserFilesAdapter adapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.sw)
    SwipeRefreshLayout swipeRefreshLayout;
    private Toastor toastor;
    private HekrUserAction hekrUserAction;
    private static final String TAG = "UserFilesFragment";
    /**
     * The same list object is given to the adapter, so it is only cleared and appended to, never
     * replaced.
     */
    private List<UserFileBean.ContentBean> list = new ArrayList<>();
    /**
     * Index of the next page to fetch, reset to 0 when page 0 arrives.
     */
    private int mPage = 0;
    /**
     * True only after a full page of 20 has arrived, meaning more files may exist.
     */
    private boolean addMoreFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_files, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds recyclerView and swipeRefreshLayout, which are used right after.
        ButterKnife.bind(this, view);
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        toastor = new Toastor(getActivity());
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new UserFilesAdapter(getActivity(), list);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        getUserFiles(0, 20);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All three must hold. For example, with 20 files shown, the last visible position
                // 19 is at least 20 - 1, so page mPage, here 1, is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && gridLayoutManager.findLastVisibleItemPosition() >= gridLayoutManager.getItemCount() - 1 && addMoreFlag) {
                    getUserFiles(mPage, 20);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page 0 result clears the list, so a refresh replaces the grid instead of
                // appending to it.
                getUserFiles(0, 20);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under TAG.
        hekrUserAction.cancelRequestByTag(TAG);
    }

    private void getUserFiles(final int page, final int size) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        hekrUserAction.getUserFiles(getActivity(), TAG, "", page, size, new HekrUser.GetFileListener() {
            @Override
            public void getSuccess(UserFileBean userFileBean) {
                swipeRefreshLayout.setRefreshing(false);
                // Page 0 starts the paging over, so a refresh or the first load drops older rows.
                if (page == 0) {
                    mPage = 0;
                    list.clear();
                }
                list.addAll(userFileBean.getContent());
                adapter.notifyDataSetChanged();
                // Compared with 20, the size every call passes. A first page of 20 sets mPage to 1
                // and allows more; a next page of 7 stops further loads and leaves mPage at 1.
                if (userFileBean.getContent().size() < 20) {
                    addMoreFlag = false;
                } else {
                    addMoreFlag = true;
                    mPage++;
                }
            }

            @Override
            public void getFail(int errorCode) {
                // A failure leaves mPage and addMoreFlag unchanged, so the same page is requested
                // again on the next qualifying scroll.
                swipeRefreshLayout.setRefreshing(false);
                toastor.showSingletonToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }
}
