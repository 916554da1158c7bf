/*
 * Shows a paged history of push messages with pull-to-refresh and load-more paging. getData(true)
 * resets the offset mQueryIndex to 0 and replaces mDataList, while getData(false) fetches from the
 * current offset and appends, after which the offset becomes the list size. The RecyclerView shows
 * mAdapter wrapped in LoadMoreWrapper, which draws a footer whose state is set around each page
 * request. myNotifyDataSetChange notifies the wrapper and swaps in the empty view when needed. One
 * second after each response, either the refresh spinner is stopped or the footer state is set.
 * The title's right icon opens PushSettingActivity.
 */
package com.norvidor.ble.fastcon.light.ui.push.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.broadlink.blelight.bean.SimpleCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultHistoryQuery;
import com.norvidor.ble.fastcon.light.ui.push.tools.PushTimeTransferUtil;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.loadmore.listener.EndlessRecyclerOnScrollListener;
import com.norvidor.ble.fastcon.light.view.loadmore.wrapper.LoadMoreWrapper;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class PushHistoryActivity extends ETitleActivity {

    private RecyclerView            mRvContent;
    private LinearLayout            mLlEmpty;
    private ClickTextView           mBtAdd;
    private SwipeRefreshLayout      swipeRefreshLayout;
    private MyAdapter               mAdapter;
    private LoadMoreWrapper         mLoadMoreWrapper;
    /**
     * Shared with MyAdapter and the divider decoration; getData clears and appends to it in place.
     */
    private List<BLPushResultHistoryQuery.DataBean> mDataList = new ArrayList<>();
    /**
     * Offset passed to queryHistory and equal to the number of loaded items; for example, pages of
     * 20 and then 10 items leave it at 30, and a refresh sets it back to 0.
     */
    private int mQueryIndex = 0;

    @Override
    protected void initData() {
        setTitle(R.string.common_message_center);
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRvContent = findViewById(R.id.recycler_view);
        mLlEmpty = findViewById(R.id.ll_empty);
        mBtAdd = findViewById(R.id.bt_add);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_normal));

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mDataList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 15), 10, 7, 7));
        mRvContent.setAdapter(mAdapter);

        // The wrapper replaces mAdapter as the attached adapter, and the second layout manager
        // replaces the first, so from here on notifications must go through mLoadMoreWrapper.
        mLoadMoreWrapper = new LoadMoreWrapper(mAdapter);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mRvContent.setAdapter(mLoadMoreWrapper);

        // First load runs in refresh mode, so the offset starts at 0.
        getData(true);
    }

    @Override
    protected void setListener() {
        setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(mActivity, PushSettingActivity.class).navigation();
            }
        });
        mBtAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // A button click does not start the spinner the way a pull gesture does, so it is
                // turned on by hand before reloading.
                swipeRefreshLayout.setRefreshing(true);
                getData(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        mRvContent.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The footer is set to state 1 before the next page is requested; getData later
                // sets it to 2 or 3.
                mLoadMoreWrapper.setLoadState(1);
                getData(false);
            }
        });
        mLoadMoreWrapper.setLoadMoreClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                mLoadMoreWrapper.setLoadState(1);
                getData(false);
            }
        });
    }

    /**
     * true means refresh from offset 0 and replace the list; false means append the page that
     * starts at mQueryIndex.
     */
    private void getData(final boolean refreshOrLoadMore) {
        if (refreshOrLoadMore) {
            mQueryIndex = 0;
        }
        BLPushHelper.getInstance().queryHistory(mQueryIndex, new SimpleCallback<BLPushResultHistoryQuery>() {
            @Override
            public void onCallback(final BLPushResultHistoryQuery blPushResultHistoryQuery) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list and offset stay as they were and only a toast is
                        // shown; the views are still refreshed below.
                        if (BaseResult.isSuccess(blPushResultHistoryQuery)) {
                            if (blPushResultHistoryQuery.data != null) {
                                if (refreshOrLoadMore) {
                                    // The list is cleared only once a successful refresh returns
                                    // data, so the old items stay visible until they are replaced.
                                    mDataList.clear();
                                }
                                mDataList.addAll(blPushResultHistoryQuery.data);
                                // Setting the offset from the list size keeps it right after a
                                // refresh or an append; for example, 15 items plus a page of 10
                                // gives 25.
                                mQueryIndex = mDataList.size();
                            }
                        } else {
                            EToastUtils.show(R.string.common_message_push_history_get_fail);
                        }
                        myNotifyDataSetChange();
                        if (refreshOrLoadMore) {
                            // The spinner is stopped one second after the response, and only if it
                            // is still showing.
                            swipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }, 1000);
                        } else {
                            swipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // an empty page means there is nothing more to load
                                    if (blPushResultHistoryQuery.data == null || blPushResultHistoryQuery.data.isEmpty()) {
                                        // After a load-more request, a null or empty page sets the
                                        // footer to state 3 and a non-empty page sets it to state
                                        // 2.
                                        mLoadMoreWrapper.setLoadState(3);
                                    } else {
                                        mLoadMoreWrapper.setLoadState(2);
                                    }
                                }
                            }, 1000);
                        }
                    }
                });
            }
        });
    }

    public void myNotifyDataSetChange() {
        // The wrapper, not mAdapter, is attached to the RecyclerView, so it is the one that must
        // be notified.
        mLoadMoreWrapper.notifyDataSetChanged();
        if (mDataList.isEmpty()) {
            mRvContent.setVisibility(View.GONE);
            mLlEmpty.setVisibility(View.VISIBLE);
        } else {
            mRvContent.setVisibility(View.VISIBLE);
            mLlEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_push_history;
    }

    class MyAdapter extends EBaseRecyclerAdapter<BLPushResultHistoryQuery.DataBean> {

        public MyAdapter() {
            super(mDataList, R.layout.item_push_history);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The raw pushtime is formatted by PushTimeTransferUtil before it is shown.
            holder.setText(R.id.tv_time, PushTimeTransferUtil.transferDate(getItem(position).pushtime));
            holder.setText(R.id.tv_name, getItem(position).content);

        }
    }
}
