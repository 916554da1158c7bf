/*
 * Runs Bluetooth Wi-Fi provisioning of gateways for up to 120 seconds and lists each gateway that
 * reports back. The network name and password come from the launching intent in initData and are
 * read when initView starts the BroadLink config. Each config callback is filtered to new gateways
 * and then handled on the UI thread, where the matching entry in mSentList moves through
 * configState values shown by MyAdapter. A token starting with "deadbeaf" selects the
 * short-address path, which saves the device at state 5; any other token saves it at state 4.
 * isConfigSuccess drives the progress count and decides whether back() opens the voice service
 * page.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.bleconfig.BLSBLEConfigApi;
import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;
import cn.com.broadlink.bleconfig.bean.BLEConfigInfoV2;
import cn.com.broadlink.bleconfig.interfaces.OnBLEConfigCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceServiceActivity;
import com.norvidor.ble.fastcon.light.util.BLSpanUtils;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class DevAddGatewayActivity extends ETitleActivity {
    /**
     * Intent extra keys read in initData; the two values become the first two arguments of
     * BLEConfigInfoV2.
     */
    public static final String TAG_WIFI_SSID = "TAG_WIFI_SSID";
    public static final String TAG_WIFI_PWD = "TAG_WIFI_PWD";
    private String mSsid;
    private String mPwd;
    private RecyclerView mRvContent;
    private TextView mBtDone;
    private TextView mTvProgress;
    private TextView mTvTip;

    /**
     * Shared by the adapter, which receives it in its constructor, and by the divider decoration;
     * entries are added and changed only inside runOnUiThread blocks.
     */
    private List<DeviceInfo> mSentList = new ArrayList<>();
    private MyAdapter mAdapter;
    private Handler mHandler;
    /**
     * Built on the first failure and reused afterwards, so the repeated calls made from
     * onBindViewHolder do not stack dialogs.
     */
    private Dialog mFailDialog = null;

    @Override
    protected int provideLayout() {
        return R.layout.activity_add_dev;
    }

    @Override
    protected void initData() {
        mHandler = new Handler();
        mSsid = getIntent().getStringExtra(TAG_WIFI_SSID);
        mPwd = getIntent().getStringExtra(TAG_WIFI_PWD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the config and the receive service together, so no callback reaches views after
        // the activity is destroyed.
        BLSBLEConfigApi.stopDeviceConfig();
        BLSBLEConfigApi.stopBleReceiveService();
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mBtDone = (TextView) findViewById(R.id.bt_done);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mTvTip = (TextView) findViewById(R.id.tv_tip);

        // The tip ends with an underlined, bold FAQ link whose click span opens
        // DevGatewayHelpActivity.
        SpannableStringBuilder builder = new BLSpanUtils().append(getString(R.string.tip_dev_pwr_off_on_when_not_found))
                .appendSpace(5).append(getString(R.string.device_tip_add_faq)).setUnderline().setBold()
                .setForegroundColor(getResources().getColor(R.color.color_btn_light_normal)).setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        EActivityStartHelper.build(mActivity, DevGatewayHelpActivity.class).navigation();
                    }
                }).create();
        mTvTip.setText(builder);
        // A ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped link from showing a coloured background.
        mTvTip.setHighlightColor(getResources().getColor(android.R.color.transparent));

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(this, mSentList, true, 0, EConvertUtils.dip2px(mApplication, 10.0F), 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
        setTitle(R.string.device_add_device);

        // Shows "0/0" until the first new gateway makes refreshFoundInfo write the success and
        // total counts.
        mTvProgress.setText(String.format("%s0/0", getString(R.string.device_searching_rate)));

        // Config carries the network credentials, the current server's hostId and, as a hex
        // string, the broadcast key as the family key.
        BLEConfigInfoV2 config = new BLEConfigInfoV2(mSsid, mPwd, ServerHelper.getInstance().getCurrent().hostId);
        config.setFamilyKey(EConvertUtils.bytes2HexStr(BLEControlHelper.getBroadcastKey()));
        // The receive service is started before the config; onDestroy and showFailDialog stop
        // both.
        BLSBLEConfigApi.startBleReceiveService();
        // The 120000 ms window is 120 seconds, after which onTimeout runs.
        BLSBLEConfigApi.startDeviceConfigWithInfoV2(config, 120000L, new OnBLEConfigCallback() {
            @Override
            public void onConfigResult(final BLEConfigCallbackInfo bleConfigCallbackInfo) {
                // 只有网关才需要继续
                if(!BLEControlHelper.isGateway(bleConfigCallbackInfo.getType())){
                    return;
                }
                // The MAC is used as the device id. Gateways already in storage are dropped here,
                // on the callback's thread, before any UI work.
                String did = bleConfigCallbackInfo.getMac();

                // filter added gw
                DeviceInfo dbDevice = StorageHelper.devQueryById(did);
                if (dbDevice != null) {
                    ELogUtils.e("jyq_ble_config", "this gateway already added, skip it :" + did);
                    return;
                }
                // mSentList and the adapter are touched only on the UI thread, which keeps list
                // changes and notifyDataSetChanged in order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isContain matches by suffix, so the else-if below repeats its test and
                        // holds whenever foundDev is not null.
                        final DeviceInfo foundDev = isContain(mSentList, bleConfigCallbackInfo.getMac());
                        final int state = bleConfigCallbackInfo.getState();
                        if (foundDev == null) {
                            // First report for this gateway: addr 255 marks that no short address
                            // is held yet, which the resend check below relies on.
                            DeviceInfo gw = new DeviceInfo();
                            gw.setType(bleConfigCallbackInfo.getType());
                            gw.did = did;
                            gw.mac = EAppUtils.did2Mac(gw.did);
                            gw.configState = state;
                            gw.token = bleConfigCallbackInfo.getToken();
                            gw.name = BLEControlHelper.genDefaultName(gw);
                            gw.addr = 255;
                            gw.version = "1.0.0";

                            mSentList.add(gw);
                            mAdapter.notifyDataSetChanged();
                            refreshFoundInfo();
                        } else if (foundDev.did.endsWith(bleConfigCallbackInfo.getMac())) {

                            DeviceInfo targetGw = foundDev;

                            // refresh token
                            if (state == 4) {
                                targetGw.token = bleConfigCallbackInfo.getToken();
                            }

                            ELogUtils.i("jyq_gw", String.format(Locale.ENGLISH, "gateway-----> state(%d), token(%s), callback.token(%s)",
                                    state, targetGw.token, bleConfigCallbackInfo.getToken()));

                            // At state 4 a nonzero error code is ignored. For example, state 4
                            // with errCode 7 takes the else branch, while state 3 with errCode 7
                            // stores 7 as configState.
                            boolean ignoreErrcode = (state == 4) && (bleConfigCallbackInfo.getErrCode() != 0);

                            if (bleConfigCallbackInfo.getErrCode() != 0 && !ignoreErrcode) {
                                // The error code replaces the state; a negative one makes the
                                // adapter show the fail icon and the failure dialog.
                                targetGw.configState = bleConfigCallbackInfo.getErrCode();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Same token-prefix test as in the adapter and isConfigSuccess;
                                // the three must agree or the row, the count and the save step
                                // would disagree.
                                boolean shortAddrMode = targetGw.token != null && targetGw.token.startsWith("deadbeaf");
                                // Only a change of state is acted on here; a repeated state falls
                                // through to the address resend below.
                                if (state != targetGw.configState) {
                                    targetGw.configState = state;
                                    mAdapter.notifyDataSetChanged();

                                    // 应答的token值不为空, 才能配网
                                    if (targetGw.token == null) {
                                        return;
                                    }

                                    // Called on every state change that has a token, before the
                                    // new state is handled.
                                    BLSBLEConfigApi.stopSendCmd();

                                    if (shortAddrMode) {
                                        // 短地址
                                        if (state == 4) {
                                            // If addDevice returns false, addr is set back to 255
                                            // so the resend below stays off for this gateway.
                                            boolean isAdded = BLEControlHelper.getInstance().addDevice(targetGw);
                                            if (!isAdded) {
                                                targetGw.addr = 255;
                                                ELogUtils.e("jyq_gw", String.format(Locale.ENGLISH, "controlSetShortAddr-----> did(%s) apply address fail!", targetGw.did));
                                            } else {
                                                boolean ret = BLEControlHelper.getInstance().controlSetShortAddr(targetGw.did, targetGw.addr);
                                                ELogUtils.i("jyq_gw", String.format(Locale.ENGLISH, "controlSetShortAddr-1----> did(%s), addr(%d), ret(%s)",
                                                        targetGw.did, targetGw.addr, ret));
                                            }
                                        } else if (state == 5) {
                                            // 保存设备
                                            whenAddSuccess(targetGw);
                                        }
                                    } else {
                                        // 长地址网关
                                        ELogUtils.w("jyq_gw", "old gateway !!!");
                                        // configState was just set to state, so this saves the
                                        // gateway when a long-address gateway reports state 4.
                                        boolean succ = (targetGw.configState == 4);
                                        if (succ) {
                                            // 保存设备
                                            whenAddSuccess(targetGw);
                                        }
                                    }

                                    // Returning here keeps a state-change callback from also
                                    // taking the resend below.
                                    return;
                                }

                                // A short-address gateway that holds an address and reports state
                                // 4 again gets the address resent on each repeat, until a
                                // different state arrives.
                                if (shortAddrMode && targetGw.addr != 255 && targetGw.configState == 4) {
                                    boolean ret = BLEControlHelper.getInstance().controlSetShortAddr(targetGw.did, targetGw.addr);
                                    ELogUtils.w("jyq_gw", String.format(Locale.ENGLISH, "controlSetShortAddr-2----> did(%s), addr(%d), ret(%s)", targetGw.did, targetGw.addr, ret));
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If nothing new was found, the failure dialog appears. Otherwise the
                        // adapter switches to timeout mode, and that rebind marks each unfinished
                        // row as failed.
                        if (mAdapter.getItemCount() == 0) {
                            showFailDialog();
                        } else {
                            mAdapter.setTimeout(true);
                        }
                    }
                });
            }

            @Override
            public void onStopped() {
            }
        });
    }

    /**
     * Order fields come from the device list size before onAddSucc. For example, with 3 devices
     * the new one gets order 3 and orderInAll 4.
     */
    private void whenAddSuccess(DeviceInfo gw) {
        refreshFoundInfo();
        gw.order = BLEControlHelper.getInstance().getDevList().size();
        gw.orderInAll = BLEControlHelper.getInstance().getDevList().size() + 1;
        gw.createTime = System.currentTimeMillis();
        BLEControlHelper.getInstance().onAddSucc(gw, false);
    }

    private void showFailDialog() {
        // Stops the config and the receive service first, so no callback changes the list while
        // the dialog is up.
        BLSBLEConfigApi.stopDeviceConfig();
        BLSBLEConfigApi.stopBleReceiveService();

        // One listener opens DevConfigWifiActivity and the other opens MainActivity; both then
        // close this screen.
        if (mFailDialog == null) {
            mFailDialog = EAlertUtils.showSimpleCancelDialog(getString(R.string.device_add_wifi_error_timeout),
                    getString(R.string.device_add_wifi_error_device_timeout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EActivityStartHelper.build(mActivity, DevConfigWifiActivity.class).navigation();
                            // super.back() is used instead of back() so the overridden success
                            // check and voice service redirect are skipped.
                            DevAddGatewayActivity.super.back();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EActivityStartHelper.build(mActivity, MainActivity.class).navigation();
                            // As above, the base back() is called so this path never opens the
                            // voice service page.
                            DevAddGatewayActivity.super.back();
                        }
                    });
        } else if (!mFailDialog.isShowing()) {
            mFailDialog.show();
        }
    }

    /**
     * Returns the first entry whose did ends with the given id, or null when none does or the list
     * is empty.
     */
    private DeviceInfo isContain(Collection<DeviceInfo> list, String did) {
        for (DeviceInfo deviceInfo : list) {
            if (deviceInfo.did.endsWith(did)) {
                return deviceInfo;
            }
        }
        return null;
    }

    /**
     * Counts finished gateways with isConfigSuccess. For example, three found with one
     * long-address gateway at state 4 with a token shows the prefix then "1/3".
     */
    private void refreshFoundInfo() {
        int success = 0;
        for (DeviceInfo deviceInfo : mSentList) {
            if (isConfigSuccess(deviceInfo)) {
                success++;
            }
        }
        mTvProgress.setText(String.format(Locale.ENGLISH, "%s%d/%d", getString(R.string.device_searching_rate), success, mSentList.size()));
    }

    @Override
    protected void setListener() {
        // The done button goes through the overridden back(), so finishing after a success also
        // leads to the voice service page.
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

    class MyAdapter extends EBaseRecyclerAdapter<DeviceInfo> {
        /**
         * Set once by onTimeout. From then on, every bind hides the spinner and treats unfinished
         * rows as failed.
         */
        private boolean isTimeout = false;

        public MyAdapter() {
            super(mSentList, R.layout.item_dev_gateway);
        }

        public boolean isTimeout() {
            return isTimeout;
        }

        public void setTimeout(boolean timeout) {
            isTimeout = timeout;
            // Rebinds every row so the timeout styling and the failure dialog take effect at once.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int i) {
            super.onBindViewHolder(holder, i);
            DeviceInfo item = mBeans.get(i);
            holder.setText(R.id.tv_name, item.name);
            holder.setImageResource(R.id.iv_type, item.parseIcon());
            holder.setVisible(R.id.tv_pair, true);

            // Each unfinished row calls showFailDialog on every bind; mFailDialog keeps this to
            // one dialog.
            if (isTimeout) {
                holder.setVisible(R.id.progress_bar, false);
                if (!isConfigSuccess(item)) {
                    holder.setTextViewDrawable(R.id.tv_pair, R.mipmap.icon_fail_small, 0, 0, 0);
                    showFailDialog();
                }
            } else {
                // Negative states come from the error codes stored by the config callback.
                if (item.configState < 0) {
                    holder.setVisible(R.id.progress_bar, false);
                    holder.setTextViewDrawable(R.id.tv_pair, R.mipmap.icon_fail_small, 0, 0, 0);
                    showFailDialog();
                    return;
                }

                // States 0 to 3 show the matching step text with a spinner; other positive values
                // leave the row as the base bind set it.
                switch (item.configState) {
                    case 0:
                    case 1:
                        holder.setVisible(R.id.progress_bar, true);
                        holder.setText(R.id.tv_pair, getString(R.string.config_gateway_step1));
                        break;
                    case 2:
                        holder.setVisible(R.id.progress_bar, true);
                        holder.setText(R.id.tv_pair, getString(R.string.config_gateway_step2));
                        break;
                    case 3:
                        holder.setVisible(R.id.progress_bar, true);
                        holder.setText(R.id.tv_pair, getString(R.string.config_gateway_step3));
                        break;
                    case 4:
                        // At state 4 a short-address gateway still shows step 3 with a spinner,
                        // because its save waits for state 5.
                        boolean shortAddrMode = item.token != null && item.token.startsWith("deadbeaf");
                        if (shortAddrMode) {
                            holder.setVisible(R.id.progress_bar, true);
                            holder.setText(R.id.tv_pair, getString(R.string.config_gateway_step3));
                        } else {
                            holder.setVisible(R.id.progress_bar, false);
                            holder.setText(R.id.tv_pair, getString(R.string.config_gateway_step4));
                            holder.setTextViewDrawable(R.id.tv_pair, R.mipmap.icon_succ_small, 0, 0, 0);
                        }
                        break;
                    case 5:
                        holder.setVisible(R.id.progress_bar, false);
                        holder.setText(R.id.tv_pair, getString(R.string.config_gateway_step4));
                        holder.setTextViewDrawable(R.id.tv_pair, R.mipmap.icon_succ_small, 0, 0, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A null token is never a success. Long-address gateways succeed at state 4 and short-address
     * ones at state 5; for example, a "deadbeaf" token at state 4 is not counted yet.
     */
    private boolean isConfigSuccess(DeviceInfo item) {
        boolean shortAddrMode = item.token != null && item.token.startsWith("deadbeaf");
        boolean longAddrSucc = !shortAddrMode && item.token != null && item.configState == 4;
        boolean shortAddrSucc = shortAddrMode && item.configState == 5;
        return longAddrSucc || shortAddrSucc;
    }

    @Override
    protected void back() {
        boolean hasSuccess = false;

        for (DeviceInfo deviceInfo : mSentList) {
            if (isConfigSuccess(deviceInfo)) {
                hasSuccess = true;
                break;
            }
        }

        // 添加成功, 则要跳转到语音服务页面
        if (hasSuccess) {
            EActivityStartHelper.build(mActivity, MeVoiceServiceActivity.class)
                    .withBoolean("FLAG_IS_FROM_ADD", true)
                    .navigation();
        } else {
            super.back();
        }
    }
}
