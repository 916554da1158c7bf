/*
 * Lists the timers stored on a gateway and lets the user switch them on or off, delete them, or
 * open the detail screen to add or edit one. Each onResume clears mTimerList and reloads it,
 * either pulled from a smart pad through DataUploadHelper or fetched through GatewayTimerHelper,
 * converting each SDK timer into a CloudTimerBean that MyAdapter displays. For smart pads, toggle
 * and delete upload the whole rebuilt list; other gateways get a single modify or delete call, and
 * local state changes only after the device reports success. mLoadSeq makes sure only the newest
 * load's response reaches the list.
 */
package com.norvidor.ble.fastcon.light.ui.cloudtimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.bean.BLEGWTimerGetResult;
import cn.com.broadlink.blelight.bean.BLEGWTimerInfo;
import cn.com.broadlink.blelight.bean.BLEGWTimerSetResult;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.helper.GatewayTimerHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.CloudTimerBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.CloudTimerConvertHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.DevConvertHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudTimerListActivity extends ETitleActivity {

    /**
     * Intent extra key for the gateway DeviceInfo read in initData; getTimerList calls
     * mGateway.getType(), so the extra has to be present.
     */
    public static final String FLAG_DATA = "FLAG_DATA";

    /**
     * One list shared by the adapter, the divider decoration and the detail screen, which receives
     * it as FLAG_TIMER_LIST, so it is only ever cleared and refilled, never replaced.
     */
    private final ArrayList<CloudTimerBean> mTimerList = new ArrayList<>();
    /**
     * Timer limit for the gateway; -1 means unknown. Only the non-smart-pad load sets it, from
     * period_limits index 1, and gotoAddTimer enforces it only when it is positive.
     */
    private int     mMaxCnt  = -1;

    private DeviceInfo  mGateway;
    private LinearLayout mLlEmpty;
    private ClickTextView mBtAdd;
    private TextView     mTvEmpty;
    private RecyclerView mRvContent;

    private MyAdapter     mAdapter;
    private BLProgressDialog mProgressDialog;
    private AlertDialog   mDelDialog;
    /**
     * Incremented by every load; each callback compares its captured value to this, so with two
     * quick loads (seq 1 and 2) the late reply to load 1 only dismisses its dialog and is
     * otherwise ignored.
     */
    private int           mLoadSeq = 0;

    @Override
    protected void initData() {
        mGateway = getIntent().getParcelableExtra(FLAG_DATA);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_cloud_timer_list;
    }

    @Override
    protected void initView() {
        setTitle(R.string.device_fun_timer);
        mRvContent = findViewById(R.id.rv_content);
        mLlEmpty = findViewById(R.id.ll_empty);
        mBtAdd = findViewById(R.id.bt_add);
        mTvEmpty = findViewById(R.id.tv_tip);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mTimerList, true, false, 0, 5, 0, 5, 5));
        mRvContent.setAdapter(mAdapter);
        // On this branch no item click, long click or add-button listener is attached, but the
        // per-row switch icon bound in MyAdapter still calls setTimer.
        if (StorageHelper.isPhoneB()) {
            mBtAdd.setVisibility(View.GONE);
        } else {
            mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int i, int i1) {
                    EActivityStartHelper.build(mActivity, CloudTimerDetailActivity.class)
                            .withParcelable("FLAG_DEV", mGateway)
                            .withParcelable("FLAG_TIMER", (Parcelable) mAdapter.getItem(i))
                            .withParcelableArrayList("FLAG_TIMER_LIST", mTimerList)
                            .navigation();
                }
            });
            mAdapter.setOnItemLongClickListener(new EBaseRecyclerAdapter.OnLongClickListener() {
                @Override
                public boolean onLongClick(final int i, int i1) {
                    // Stops a second long press from stacking another delete dialog; returning
                    // true consumes the long press either way.
                    if (mDelDialog != null && mDelDialog.isShowing()) {
                        return true;
                    }
                    mDelDialog = EAlertUtils.showSimpleCancelDialog(getString(R.string.gateway_timer_tip_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTimer(i);
                        }
                    });
                    return true;
                }
            });

            mBtAdd.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The button has two roles: onLoadFail sets its text to the reload string and
                    // onEmpty sets it to the add string, so the current text decides whether to
                    // retry the load or add a timer.
                    if(mBtAdd.getText().toString().equalsIgnoreCase(getString(R.string.common_reload))) {
                        getTimerList();
                    } else {
                        gotoAddTimer();
                    }
                }
            });
        }
    }

    @Override
    protected void setListener() {

    }

    private void gotoAddTimer() {
        // A limit of -1 (unknown) or 0 skips the check and always allows adding.
        if (mMaxCnt > 0) {
            if (mTimerList.size() >= mMaxCnt) {
                EToastUtils.show(R.string.gateway_timer_add_full);
                return;
            }
        }

        // Builds the default name as the base string plus one more than the highest numeric suffix
        // already in use: with base "Timer" and existing "Timer1" and "Timer3", num becomes 3 and
        // the new name is "Timer4". Names whose remainder is not a number throw and are skipped.
        String timerName = getString(R.string.device_fun_timer);
        int num = 0;
        for (CloudTimerBean timerBean : mTimerList) {
            if (timerBean.name.contains(timerName)) {
                try {
                    num = Math.max(num, Integer.parseInt(timerBean.name.trim().replace(timerName, "")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        num++;
        timerName += num;

        EActivityStartHelper.build(mActivity, CloudTimerDetailActivity.class)
                .withParcelable("FLAG_DEV", mGateway)
                .withString("FLAG_NAME", timerName)
                .withParcelableArrayList("FLAG_TIMER_LIST", mTimerList)
                .navigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up timers added or edited in the detail screen.
        getTimerList();
    }

    private void getTimerList() {
        final int seq = ++mLoadSeq;
        // The list is emptied before the request, so it stays blank while loading and is also
        // blank after a failure.
        mTimerList.clear();
        mAdapter.notifyDataSetChanged();
        final BLProgressDialog loadDialog = BLProgressDialog.createDialog(mActivity);
        // The field is overwritten by each new dialog, so the callbacks dismiss the captured local
        // dialog to close the one this load opened.
        mProgressDialog = loadDialog;
        loadDialog.show();
        if(BLEFastconHelper.isSmartPad(mGateway.getType())) {
            DataUploadHelper.getInstance().pullTimerFromSmartPad(mGateway, new SimpleCallback<List<BLEGWTimerInfo>>() {
                 @Override
                 public boolean onCallback(List<BLEGWTimerInfo> timerList) {
                     // The smart-pad reply is moved to the UI thread before any view or list is
                     // touched.
                     runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             // Dismissing comes before the sequence check so a superseded load
                             // does not leave its dialog open.
                             loadDialog.dismiss();
                             if (seq != mLoadSeq) {
                                 return;
                             }
                             // A null list is shown as a load failure using status 3001 for the
                             // error text.
                             if(timerList == null) {
                                 onLoadFail(3001);
                             } else {
                                 for(BLEGWTimerInfo timerInfo : timerList) {
                                     mTimerList.add(CloudTimerConvertHelper.sdk2App(timerInfo));
                                 }
                                 mAdapter.myNotifyDataSetChange();
                             }

                         }
                     });
                     return false;
                 }
             });
        } else {
            GatewayTimerHelper.getTimerList(DevConvertHelper.appDev2SdkDev(mGateway), new cn.com.broadlink.blelight.bean.SimpleCallback<BLEGWTimerGetResult>() {
                @Override
                public void onCallback(BLEGWTimerGetResult result) {
                    loadDialog.dismiss();
                    if (seq != mLoadSeq) {
                        return;
                    }
                    // Success needs both status 0 and a non-null list; any other result shows the
                    // error panel with the returned status.
                    if (result.status == 0 && result.timerlist != null) {
                        try {
                            // A missing or too short period_limits throws and is caught, leaving
                            // mMaxCnt at its previous value.
                            mMaxCnt = result.period_limits.get(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (BLEGWTimerInfo timerInfo : result.timerlist) {
                            mTimerList.add(CloudTimerConvertHelper.sdk2App(timerInfo));
                        }
                        // Only this branch sorts; smart-pad timers stay in the order the device
                        // returned. The key is minutes since midnight, so 7:30 (450) comes before
                        // 18:05 (1085).
                        Collections.sort(mTimerList, new Comparator<CloudTimerBean>() {
                            @Override
                            public int compare(CloudTimerBean t1, CloudTimerBean t2) {
                                return (t1.hour * 60 + t1.min) - (t2.hour * 60 + t2.min);
                            }
                        });
                        mAdapter.myNotifyDataSetChange();
                    } else {
                        onLoadFail(result.status);
                    }
                }
            });
        }
    }

    private void onLoadFail(int status) {
        mRvContent.setVisibility(View.GONE);
        mLlEmpty.setVisibility(View.VISIBLE);
        mTvEmpty.setText(EAppUtils.getErrStr(status, null));
        mTvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.pic_default_error, 0, 0);
        mBtAdd.setText(R.string.common_reload);
    }

    private void onEmpty() {
        mRvContent.setVisibility(View.GONE);
        mLlEmpty.setVisibility(View.VISIBLE);
        mTvEmpty.setText(R.string.gateway_timer_empty);
        mTvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_timer_empty, 0, 0);
        mBtAdd.setText(R.string.gateway_timer_add);
    }

    private void onLoadSuccess() {
        mRvContent.setVisibility(View.VISIBLE);
        mLlEmpty.setVisibility(View.GONE);
    }

    /**
     * Sets the new enable flag on the bean before sending and restores the old value if the device
     * rejects it; the row is redrawn only on success, so after a failure it still shows the old
     * state.
     */
    private void setTimer(final int pos, boolean status) {
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        mProgressDialog.show();
        final CloudTimerBean appTimer = mTimerList.get(pos);
        boolean statusOrg = appTimer.enable;
        appTimer.enable = status;
        if(BLEFastconHelper.isSmartPad(mGateway.getType())) {
            // The smart pad is sent every timer in list order; appTimer is the same object as the
            // entry at pos, already carrying the new flag.
            List<BLEGWTimerInfo> list = new ArrayList<>();
            for(int i = 0; i < mTimerList.size(); i++) {
                if(i == pos) {
                    list.add(CloudTimerConvertHelper.app2Sdk(appTimer));
                } else {
                    list.add(CloudTimerConvertHelper.app2Sdk(mTimerList.get(i)));
                }
            }
            DataUploadHelper.getInstance().uploadTimer2SmartPad(mGateway, list, new SimpleCallback<Boolean>() {
                @Override
                public boolean onCallback(Boolean aBoolean) {
                    mProgressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!aBoolean) {
                                appTimer.enable = statusOrg;
                                EToastUtils.show(R.string.common_error_3001);
                            } else {
                                // Only the changed row is rebound, because the list size and the
                                // empty or list panel do not change.
                                mAdapter.notifyItemChanged(pos);
                            }
                        }
                    });
                    return false;
                }
            });
        } else {
            GatewayTimerHelper.modifyTimer(DevConvertHelper.appDev2SdkDev(mGateway), CloudTimerConvertHelper.app2Sdk(appTimer), new cn.com.broadlink.blelight.bean.SimpleCallback<BLEGWTimerSetResult>() {
                @Override
                public void onCallback(BLEGWTimerSetResult result) {
                    mProgressDialog.dismiss();
                    if (result.status == 0 && result.idlist != null) {
                        mAdapter.notifyItemChanged(pos);
                    } else {
                        appTimer.enable = statusOrg;
                        EToastUtils.show(R.string.common_error_3001);
                    }
                }
            });
        }
    }

    /**
     * For smart pads the upload is the full list minus the entry at pos; the local entry is
     * removed only after the device confirms, so a failure leaves the list as it was.
     */
    private void deleteTimer(final int pos) {
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        mProgressDialog.show();
        final CloudTimerBean bean = mTimerList.get(pos);
        if(BLEFastconHelper.isSmartPad(mGateway.getType())) {
            List<BLEGWTimerInfo> list = new ArrayList<>();
            for(int i = 0; i < mTimerList.size(); i++) {
                if(i != pos) {
                    list.add(CloudTimerConvertHelper.app2Sdk(mTimerList.get(i)));
                }
            }
            DataUploadHelper.getInstance().uploadTimer2SmartPad(mGateway, list, new SimpleCallback<Boolean>() {
                @Override
                public boolean onCallback(Boolean aBoolean) {
                    mProgressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!aBoolean) {
                                EToastUtils.show(R.string.common_error_3001);
                            } else {
                                mTimerList.remove(pos);
                                // Goes through myNotifyDataSetChange so deleting the last timer
                                // switches to the empty panel and hides the title add icon.
                                mAdapter.myNotifyDataSetChange();
                            }
                        }
                    });
                    return false;
                }
            });
        } else {
            GatewayTimerHelper.deleteTimer(DevConvertHelper.appDev2SdkDev(mGateway), CloudTimerConvertHelper.app2Sdk(bean), new cn.com.broadlink.blelight.bean.SimpleCallback<BLEGWTimerSetResult>() {
                @Override
                public void onCallback(BLEGWTimerSetResult result) {
                    mProgressDialog.dismiss();
                    if (result.status == 0 && result.idlist != null) {
                        // pos is the index captured when the delete dialog was opened.
                        mTimerList.remove(pos);
                        mAdapter.myNotifyDataSetChange();
                    } else {
                        EToastUtils.show(R.string.common_error_3001);
                    }
                }
            });
        }
    }

    /**
     * Binds the shared mTimerList; each row shows name, time and weekdays plus a switch icon that
     * toggles the timer through setTimer.
     */
    class MyAdapter extends EBaseRecyclerAdapter<CloudTimerBean> {

        public MyAdapter() {
            super(mTimerList, R.layout.item_cloud_timer);
        }

        @Override
        public void onBindViewHolder(final EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(holder.getAdapterPosition()).parseDisplayName());
            holder.setText(R.id.tv_time, getItem(holder.getAdapterPosition()).parseTime());
            holder.setText(R.id.tv_repeat, getItem(holder.getAdapterPosition()).parseWeek());
            holder.setImageResource(R.id.iv_right, getItem(holder.getAdapterPosition()).enable ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
            holder.setOnClickListener(R.id.iv_right, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // Reads the position and current flag at click time rather than at bind time,
                    // so a row that moved since binding toggles the right timer.
                    setTimer(holder.getAdapterPosition(), !getItem(holder.getAdapterPosition()).enable);
                }
            });
        }

        /**
         * Used after real data arrives instead of plain notifyDataSetChanged: an empty list shows
         * the empty panel and hides the title button, and a non-empty one shows the list and sets
         * the title add icon to gotoAddTimer.
         */
        public void myNotifyDataSetChange() {
            super.notifyDataSetChanged();
            if (mTimerList.isEmpty()) {
                onEmpty();
                setRightGone();
            } else {
                onLoadSuccess();
                setRightImgOnClickListener(R.mipmap.icon_title_right_add, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        gotoAddTimer();
                    }
                });
            }
        }
    }
}
