/*
 * Builds a list of setting rows and reacts when one is tapped: most rows open another screen, one
 * only shows the device count, and one is an on/off switch for gateway remote debug mode. initData
 * fills mSettings, MyAdapter draws each SettingBean from that list, and the click listener set in
 * initView hands each tap to the row's callback. Turning the switch first checks that a gateway
 * exists and that one counts as online, then sets the mode locally and pushes it out. The outcome
 * comes back later as an EventRemoteDebugOpenResult, which either leaves the switch on or turns it
 * back off.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.LangBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRemoteDebugOpenResult;
import com.norvidor.ble.fastcon.light.ui.fragment.MeFragment;
import com.norvidor.ble.fastcon.light.ui.fragment.MeFragment.SettingBean;
import com.norvidor.ble.fastcon.light.ui.h5.H5Activity;
import com.norvidor.ble.fastcon.light.ui.room.RoomManageActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.norvidor.ble.fastcon.light.websocket.BLWebSocketHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置页面
 */
public class MeSettingActivity extends ETitleActivity {

    private RecyclerView     mRvContent;
    private MyAdapter        mAdapter;
    /**
     * Rows in display order. The same list object is passed to the adapter and to the divider
     * decoration in initView, and initData refills it.
     */
    private List<SettingBean> mSettings = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so a remote debug result can be delivered at any point while this
        // activity lives; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setTitle(R.string.me_setting);
    }

    /**
     * Runs on the main thread, so the row and adapter can be changed directly. A success result
     * leaves remote debug mode on. Any other result turns the mode off, stops the websocket
     * service, resets the switch row and shows the error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRemoteDebugOpenResult event) {
        ELogUtils.d("jyq_event", "EventRemoteDebugOpenResult --> " + JSON.toJSONString(event));
        // A missing event or result changes nothing, not even the switch state.
        if (event == null || event.result == null) {
            return;
        }
        boolean val = BaseResult.isSuccess(event.result);
        BLEFastconHelper.getInstance().setGatewayRemoteDebugMode(val);
        if (!val) {
            BLWebSocketHelper.stopService();
        }
        // The switch row is found by comparing its label with the remote debug title string,
        // ignoring case. Only the first match is updated and redrawn.
        for (int i = 0; i < mSettings.size(); i++) {
            SettingBean bean = mSettings.get(i);
            if (bean.name.equalsIgnoreCase(getString(R.string.remote_debug_title))) {
                bean.switchVal = val;
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
        if (!val) {
            EToastUtils.show(EAppUtils.getErrStr(event.result));
        }
    }


    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        mRvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSettings, true, 0, 1, 5, 0, 0));
        mRvContent.setAdapter(mAdapter);
        // Rows without a callback ignore taps. A switch row's callback gets the proposed new
        // value, and the switch flips and redraws only if the callback returns true. Other rows
        // get null, and their return value is ignored.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                SettingBean item = mAdapter.getItem(position);
                if (item.callback != null) {
                    if (item.isSwitch) {
                        boolean ret = item.callback.onCallback(!item.switchVal);
                        if (ret) {
                            item.switchVal = !item.switchVal;
                            mAdapter.notifyItemChanged(position);
                        }
                    } else {
                        item.callback.onCallback(null);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Clearing first keeps rows from doubling if this runs more than once.
        mSettings.clear();
        // The room management row, which shows the room count, is left out when
        // StorageHelper.isPhoneB() is true, so every later row's position depends on this check.
        if (!StorageHelper.isPhoneB()) {
            mSettings.add(new SettingBean(getString(R.string.device_title_room_manage), String.valueOf(StorageHelper.roomQueryAllNorFloor().size()), 0, new SimpleCallback<Void>() {
                @Override
                public boolean onCallback(Void result) {
                    EActivityStartHelper.build(mActivity, RoomManageActivity.class).navigation();
                    return true;
                }
            }));
        }
        // With a null callback the adapter draws no arrow, and taps on this row do nothing.
        mSettings.add(new SettingBean(getString(R.string.me_family_dev_cnt), String.valueOf(StorageHelper.devQueryAll().size()), 0, null));
        List<LangBean> langBeanList = new ArrayList<>();
        langBeanList.add(new LangBean("en", getString(R.string.me_lang_english)));
        langBeanList.add(new LangBean("zh-cn", getString(R.string.me_lang_chinese)));
        langBeanList.add(new LangBean("zh-tw", getString(R.string.me_lang_zh_tw)));
        langBeanList.add(new LangBean("ru", getString(R.string.me_lang_ru)));               // 俄语
        langBeanList.add(new LangBean("tr", getString(R.string.me_lang_tr)));               // 土耳其语
        langBeanList.add(new LangBean("de", getString(R.string.me_lang_de)));               // 德语
        langBeanList.add(new LangBean("it", getString(R.string.me_lang_it)));               // 意大利语
        langBeanList.add(new LangBean("ja", getString(R.string.me_lang_ja)));               // 日语
        langBeanList.add(new LangBean("fr", getString(R.string.me_lang_fr)));               // 法语
        langBeanList.add(new LangBean("th", getString(R.string.me_lang_th)));               // 泰语
        langBeanList.add(new LangBean("pt", getString(R.string.me_lang_pt)));               // 葡萄牙语
        langBeanList.add(new LangBean("es", getString(R.string.me_lang_es)));               // 西班牙语
        langBeanList.add(new LangBean("ko", getString(R.string.me_lang_ko)));               // 韩文
        langBeanList.add(new LangBean("ar", getString(R.string.me_lang_ar)));               // 阿拉伯语
        // The stored language id is mapped to its display label by a case-insensitive match. For
        // example, a stored "ZH-CN" matches "zh-cn" and shows the me_lang_chinese text. If nothing
        // matches, the raw stored id is shown as it is.
        String langVal = StorageHelper.readLang();
        for (int i = 0; i < langBeanList.size(); i++) {
            if (langBeanList.get(i).id.equalsIgnoreCase(langVal)) {
                langVal = langBeanList.get(i).val;
                break;
            }
        }
        mSettings.add(new SettingBean(getString(R.string.me_language), langVal, 0, true, new SimpleCallback<Void>() {
            @Override
            public boolean onCallback(Void result) {
                EActivityStartHelper.build(mActivity, MeLanguageActivity.class).navigation();
                return true;
            }
        }));
        // The switch starts on only when remote debug mode is set and the helper does not report
        // the send-over-BLE form of it. Its callback returns false, so the switch stays as it was,
        // when there is no gateway or none counts as online.
        mSettings.add(new SettingBean(getString(R.string.remote_debug_title), true, BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE(), true, new SimpleCallback<Boolean>() {
            @Override
            public boolean onCallback(Boolean result) {
                // 如果没有网关或网关不在线时，不让设置（在线的网关不能为 0）
                List<DeviceInfo> gatewayList = StorageHelper.devQueryGatewayList();
                if (gatewayList.isEmpty()) {
                    // The alert tells the user why, and returning false stops the click handler
                    // from flipping the switch.
                    EAlertUtils.showSimpleDialog(getString(R.string.message_need_gateway_device), null);
                    return false;
                }
                boolean hasOnlineGateway = false;
                for (DeviceInfo gatewayDev : gatewayList) {
                    // A gateway counts as online when the onlineState reported for its did equals
                    // 0, and one such gateway is enough to go on.
                    if (BLSBleLight.queryDeviceInfoWithDid(gatewayDev.did).onlineState == 0) {
                        hasOnlineGateway = true;
                        break;
                    }
                }
                if (!hasOnlineGateway) {
                    EAlertUtils.showSimpleDialog(getString(R.string.message_need_gateway_device_online), null);
                    return false;
                }
                // The mode is set locally before the push goes out. The later
                // EventRemoteDebugOpenResult can still turn it back off.
                BLEFastconHelper.getInstance().setGatewayRemoteDebugMode(result);
                BLWebSocketHelper.sendDevPush(result);// 设置远程调试功能
                return true;
            }
        }));
        // The terms-of-use row opens a page bundled in the app assets, and the privacy row opens a
        // remote page. Both open in H5Activity with the row label as the title.
        mSettings.add(new SettingBean(getString(R.string.me_term_of_use), null, 0, true, new SimpleCallback<Void>() {
            @Override
            public boolean onCallback(Void result) {
                EActivityStartHelper.build(mActivity, H5Activity.class)
                        .withString("FLAG_URL", "file:///android_asset/config/app-h5-privacy_policy_term_of_use/index.html")
                        .withString("FLAG_TITLE", getString(R.string.me_term_of_use))
                        .navigation();
                return true;
            }
        }));
        mSettings.add(new SettingBean(getString(R.string.me_privacy_notice), null, 0, false, new SimpleCallback<Void>() {
            @Override
            public boolean onCallback(Void result) {
                EActivityStartHelper.build(mActivity, H5Activity.class)
                        .withString("FLAG_URL", "https://app-cloud.example/privacy-notice")
                        .withString("FLAG_TITLE", getString(R.string.me_privacy_notice))
                        .navigation();
                return true;
            }
        }));
        mSettings.add(new SettingBean(getString(R.string.me_about), null, 0, true, new SimpleCallback<Void>() {
            @Override
            public boolean onCallback(Void result) {
                EActivityStartHelper.build(mActivity, MeAboutActivity.class).navigation();
                return true;
            }
        }));
    }


    /**
     * Binds rows from mSettings, the list given to the base adapter. SettingBean here is the same
     * MeFragment.SettingBean type the activity imports.
     */
    class MyAdapter extends EBaseRecyclerAdapter<MeFragment.SettingBean> {
        public MyAdapter() {
            super(mSettings, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            MeFragment.SettingBean item = getItem(position);
            holder.setBackgroundRes(R.id.rl_content, R.drawable.selector_white);
            holder.setText(R.id.tv_name, item.name);
            holder.setTextViewDrawable(R.id.tv_name, item.icon, 0, 0, 0);
            holder.setText(R.id.tv_state, item.val);
            // The right-hand icon follows a set priority: the on/off image for a switch row,
            // otherwise a gray arrow when the row has a callback, otherwise no icon. Each branch
            // sets the icon explicitly so a recycled view does not keep the previous row's icon.
            if (item.isSwitch) {
                holder.setTextViewDrawable(R.id.tv_state, 0, 0, item.switchVal ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off, 0);
            } else if (item.callback != null) {
                holder.setTextViewDrawable(R.id.tv_state, 0, 0, R.mipmap.icon_arrow_right_gray, 0);
            } else {
                holder.setTextViewDrawable(R.id.tv_state, 0, 0, 0, 0);
            }
            // Rows flagged marginTop get a top margin of 30 to start a new group. The else branch
            // resets the margin to 0 so recycled views do not keep it.
            if (item.marginTop) {
                holder.setViewGroupMargin(R.id.rl_content, 0, 30, 0, 0);
            } else {
                holder.setViewGroupMargin(R.id.rl_content, 0, 0, 0, 0);
            }
        }
    }


    @Override
    protected void setListener() {

    }

    /**
     * Nothing extra is attached here; the item click listener is set in initView.
     */
    @Override
    protected void onDestroy() {
        // Unregistering before the superclass teardown stops the bus from delivering events to
        // this destroyed activity or keeping a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
