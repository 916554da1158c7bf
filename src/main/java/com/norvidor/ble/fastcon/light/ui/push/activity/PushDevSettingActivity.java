/*
 * Shows the devices that can send push messages, grouped under room headings, and lets the user
 * switch each device's subscription on or off. getData asks BLPushHelper for the subscription
 * list. On the UI thread it rebuilds the shared mItemList as room-title strings, each followed by
 * that room's SubscribeBean rows, then calls myNotifyDataSetChange to refresh the adapter and swap
 * in the empty view when needed. The adapter reads the same mItemList and picks a row layout from
 * each element's runtime type. Data is fetched on every onResume, on the reload button, and after
 * each add or delete subscription callback, so a toggle is always followed by a fresh query.
 */
package com.norvidor.ble.fastcon.light.ui.push.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.bleconfig.util.EConvertUtils;
import cn.com.broadlink.blelight.bean.SimpleCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.push.BLPushAPIHelper;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.ui.push.bean.SubscribeBean;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushDevSettingActivity extends ETitleActivity {
    private RecyclerView  mRvContent;
    private LinearLayout  mLlEmpty;
    private ClickTextView mBtReload;
    private TextView      mTvTip;

    private MyAdapter mAdapter;
    /**
     * Mixed list of String room titles and SubscribeBean rows, passed to both the adapter and the
     * divider decoration; getData clears and refills it in place rather than assigning a new list.
     */
    private List<Object> mItemList = new ArrayList<>();

    @Override
    protected void initData() {
        setTitle(R.string.common_message_push_support);
        // Starts empty; real content only arrives through getData, which onResume triggers.
        mItemList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying here instead of once in initView means the list is reloaded every time the user
        // comes back to this screen.
        getData();
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_content);
        mLlEmpty = findViewById(R.id.ll_empty);
        mBtReload = findViewById(R.id.bt_reload);
        mTvTip = findViewById(R.id.tv_tip);
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText(R.string.message_select_device_supports_message_push);
        mRvContent.setBackgroundResource(R.drawable.selector_white_round);
        // The cast requires the RecyclerView's parent in activity_recycler to be a RelativeLayout,
        // otherwise it throws ClassCastException; the list then gets a 15dp side margin on the
        // left and right.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRvContent.getLayoutParams();
        layoutParams.setMargins(EConvertUtils.dip2px(mApplication, 15), 0, EConvertUtils.dip2px(mApplication, 15), 0);
        mRvContent.setLayoutParams(layoutParams);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mItemList, false, getResources().getColor(R.color.color_divide_line), 3, 5, 7, 7));
        mRvContent.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int pos, int viewId) {
                // Only clicks reported with viewId 1 act; any other viewId is ignored.
                if (viewId == 1) {
                    SubscribeBean bean = (SubscribeBean) mAdapter.getItem(pos);
                    // toggle the subscription, then reload the list
                    if (bean.isEnable) {
                        // An enabled device is unsubscribed; getData runs whatever the BaseResult
                        // holds, so the switch shows the state returned by the next query.
                        BLPushAPIHelper.getInstance().deleteSubscribe(bean.subKey, new SimpleCallback<BaseResult>() {
                            @Override
                            public void onCallback(BaseResult baseResult) {
                                getData();
                            }
                        });
                    } else {
                        // A disabled device is subscribed through the same key, with the same
                        // reload on completion.
                        BLPushAPIHelper.getInstance().addSubscribe(bean.subKey, new SimpleCallback<BaseResult>() {
                            @Override
                            public void onCallback(BaseResult baseResult) {
                                getData();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void setListener() {
        mBtReload.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                getData();
            }
        });
    }

    private void getData() {
        BLPushHelper.getInstance().querySubscribe(new SimpleCallback<List<SubscribeBean>>() {
            @Override
            public void onCallback(List<SubscribeBean> subscribeBeans) {
                // The query callback may arrive off the main thread, so the list and the views are
                // only changed inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before the null check means a null result leaves an empty list,
                        // and myNotifyDataSetChange then shows the empty view.
                        mItemList.clear();
                        if (subscribeBeans != null) {
                            // group devices by room: a room title followed by its devices
                            Map<String, List<Object>> mListMap = new HashMap<>();
                            for (SubscribeBean bean : subscribeBeans) {
                                // The first bean seen for a room creates that room's list; later
                                // beans with the same roomName are appended, so devices keep their
                                // query order within a room.
                                if (!mListMap.containsKey(bean.roomName)) {
                                    List<Object> objects = new ArrayList<>();
                                    objects.add(bean);
                                    mListMap.put(bean.roomName, objects);
                                } else {
                                    mListMap.get(bean.roomName).add(bean);
                                }
                            }
                            // HashMap iteration order is not defined, so room order can differ
                            // from query order; for beans A(Kitchen), B(Hall), C(Kitchen) the
                            // result is "Kitchen",A,C,"Hall",B or "Hall",B,"Kitchen",A,C.
                            for (String key : mListMap.keySet()) {
                                mItemList.add(key);
                                mItemList.addAll(mListMap.get(key));
                            }
                        }
                        myNotifyDataSetChange();
                    }
                });
            }
        });
    }

    /**
     * Notifies the adapter and swaps between the list and the empty view. Call this after every
     * change to mItemList.
     */
    public void myNotifyDataSetChange() {
        mAdapter.notifyDataSetChanged();
        if (mItemList.isEmpty()) {
            mRvContent.setVisibility(View.GONE);
            mLlEmpty.setVisibility(View.VISIBLE);
        } else {
            mRvContent.setVisibility(View.VISIBLE);
            mLlEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    class MyAdapter extends EBaseRecyclerAdapter<Object> {

        public static final int TYPE_DEV = 1;
        public static final int TYPE_TITLE = 2;

        /**
         * A String element is a room title and a SubscribeBean is a device row; any other element
         * is also treated as a title.
         */
        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            if (o instanceof String) {
                return TYPE_TITLE;
            } else if (o instanceof SubscribeBean) {
                return TYPE_DEV;
            }
            return TYPE_TITLE;
        }

        public MyAdapter() {
            super(mItemList);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            Object o = getItem(position);
            switch (getItemViewType(position)) {
                case TYPE_DEV:
                    SubscribeBean bean = (SubscribeBean) o;
                    holder.setText(R.id.tv_name, bean.name);
                    // The switch icon is chosen from isEnable alone, so it changes only after
                    // getData reloads the list.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, bean.isEnable ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off, 0);
                    break;
                case TYPE_TITLE:
                    holder.setText(R.id.tv_hint, (String) o);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected int layoutId(int viewType) {
            // getItemViewType only returns TYPE_DEV or TYPE_TITLE, so the default branch returning
            // 0 is not reached by this adapter.
            switch (viewType) {
                case TYPE_DEV:
                    return R.layout.item_single_text_simple;
                case TYPE_TITLE:
                    return R.layout.item_room_detail_title;
                default:
                    return 0;
            }
        }
    }
}
