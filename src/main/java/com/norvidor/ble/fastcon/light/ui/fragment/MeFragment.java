/*
 * Builds the account ("me") screen: a header with the current family name and account, a
 * backup/restore entry, and a list of setting rows that each open another screen. onCreateView
 * runs initView and then initData, which fills mSettings, the list the adapter and divider
 * decoration were given, so later changes clear and refill that same list and then notify the
 * adapter. The fragment stays registered with EventBus from onCreate to onDestroy, and its
 * main-thread handlers refresh the header, rebuild the rows or rewrite one row's value. onResume
 * also refreshes the header, so returning from another screen shows the current family and
 * account.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.helper.FamilySwitchHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.backup.BackupOrRestoreActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFamilyChanged;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventHostChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.ui.family.FamilyDetailActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountService;
import com.norvidor.ble.fastcon.light.ui.login.ui.AccountInfoActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.LoginActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.SelectServerActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeSettingActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeShareDevActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeShareIgnoreSettingActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceServiceActivity;
import com.norvidor.ble.fastcon.light.ui.push.activity.PushHistoryActivity;
import com.norvidor.ble.fastcon.light.util.BLNetworkUtils;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.FamilyPopup;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Not bound to any particular view model; all state lives in the fields below and in StorageHelper
 * and BLAccountCacheHelper reads.
 */
public class MeFragment extends Fragment {

    /**
     * Bundle keys used by newInstance to store the two strings and by onCreate to read them back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String                  mParam1;
    private String                  mParam2;
    private RelativeLayout          mRlTitleBar;
    private TextView                mTvName;
    private TextView                mTvUser;
    private TextView                mTvBackup;
    private ImageView               mIvIcon;
    private RecyclerView            mRvContent;
    private MyAdapter               mAdapter;
    /**
     * The same list object is passed to MyAdapter and to the divider decoration, so initData
     * clears and refills it rather than assigning a new list.
     */
    private List<SettingBean>       mSettings = new ArrayList<>();
    /**
     * Display-name and host pairs built from ServerHelper, searched by getRegionName; initData
     * appends to it on every call.
     */
    private List<NameValueBean<String>> mServerList = new ArrayList<>();

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeFragment.
     */
    public static MeFragment newInstance(String param1, String param2) {
        // Values go through the arguments bundle so they are restored when the system recreates
        // the fragment and calls the empty constructor.
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registration spans the fragment's lifetime rather than its view's, so events can arrive
        // before onCreateView; the handlers check isAdded and the view fields are null-checked
        // before use.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // initView must run first: it creates mAdapter over the still-empty mSettings, and
        // initData then fills the list and notifies the adapter.
        initView(view);
        initData();
        return view;
    }

    private void initData() {

        // Each ServerInfo's name resource is resolved to a localized label and paired with its
        // host, the value getRegionName compares a stored region against.
        List<ServerInfo> list = ServerHelper.getInstance().getList();
        for (ServerInfo serverInfo : list){
            mServerList.add(new NameValueBean<String>(getString(serverInfo.name),serverInfo.host));
        }

        // initData runs again on EventRoomListChange, so the rows are cleared first; without this
        // each event would append a second copy of every row.
        mSettings.clear();
        // When isPhoneB is false the list ends with six rows (five here plus settings); when true
        // it holds only family management and settings, two rows.
        if (!StorageHelper.isPhoneB()) {
            mSettings.add(new SettingBean(getString(R.string.third_part_service), R.mipmap.icon_me_voice, new SimpleCallback<Void>() {
                @Override
                public boolean onCallback(Void value) {
                    EActivityStartHelper.build(getActivity(), MeVoiceServiceActivity.class).navigation();
                    return true;
                }
            }));
            mSettings.add(new SettingBean(getString(R.string.common_message_center), R.mipmap.icon_msg_center, new SimpleCallback<Void>() {
                @Override
                public boolean onCallback(Void value) {
                    EActivityStartHelper.build(getActivity(), PushHistoryActivity.class).navigation();
                    return true;
                }
            }));
            mSettings.add(new SettingBean(getString(R.string.me_share_device), R.mipmap.icon_me_share, new SimpleCallback<Void>() {
                @Override
                public boolean onCallback(Void value) {
                    EActivityStartHelper.build(getActivity(), MeShareDevActivity.class).navigation();
                    return true;
                }
            }));
            mSettings.add(new SettingBean(getString(R.string.title_family_manage), R.mipmap.icon_family_manage, new SimpleCallback<Void>() {
                @Override
                public boolean onCallback(Void value) {
                    // The current family is read at click time, not when the row is built, so a
                    // family switched afterwards is what FamilyDetailActivity receives under
                    // FLAG_DATA.
                    EActivityStartHelper.build(getActivity(), FamilyDetailActivity.class).
                            withParcelable("FLAG_DATA", StorageHelper.readCurrentFamilyGlobal()).navigation();
                    return true;
                }
            }));
            mSettings.add(new SettingBean(getString(R.string.common_sync_data), R.mipmap.icon_sync_data, new SimpleCallback<Void>() {
                @Override
                public boolean onCallback(Void value) {
                    EActivityStartHelper.build(getActivity(), MeShareIgnoreSettingActivity.class).navigation();
                    return true;
                }
            }));
        } else {
            mSettings.add(new SettingBean(getString(R.string.title_family_manage), R.mipmap.icon_family_manage, new SimpleCallback<Void>() {
                @Override
                public boolean onCallback(Void value) {
                    EActivityStartHelper.build(getActivity(), FamilyDetailActivity.class).
                            withParcelable("FLAG_DATA", StorageHelper.readCurrentFamilyGlobal()).navigation();
                    return true;
                }
            }));
        }
        // Added outside the branch, so the settings row is always last in both layouts.
        mSettings.add(new SettingBean(getString(R.string.me_setting), R.mipmap.icon_me_setting, new SimpleCallback<Void>() {
            @Override
            public boolean onCallback(Void value) {
                EActivityStartHelper.build(getActivity(), MeSettingActivity.class).navigation();
                return true;
            }
        }));

        // Null when an EventRoomListChange arrives after onCreate but before onCreateView has
        // built the adapter; the rows are still filled and shown once the adapter is created.
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        mRlTitleBar = (RelativeLayout) view.findViewById(R.id.rl_title_bar);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvUser = (TextView) view.findViewById(R.id.tv_user);
        mTvBackup = (TextView) view.findViewById(R.id.tv_backup);
        mIvIcon = (ImageView) view.findViewById(R.id.iv_icon);
        mRvContent = (RecyclerView) view.findViewById(R.id.rv_content);

        mTvName.setText(StorageHelper.readUserName());
        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The decoration receives mSettings itself so it sees rows added later; the 10 dp value is
        // converted to pixels for the current screen density.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mSettings, true, 0,
                EConvertUtils.dip2px(EAppUtils.getApp(), 10), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                // Rows built without a callback do nothing on tap; the callback's boolean result
                // is ignored here.
                if(mAdapter.getItem(position).callback != null){
                    mAdapter.getItem(position).callback.onCallback(null);
                }
            }
        });

        mTvName.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View clickedView) {
                // The list is read once per tap and captured by the popup's listener, so the
                // chosen position indexes the same list the popup displayed.
                List<FamilyBean> familyList = StorageHelper.readAllFamilyList();
                new FamilyPopup(getActivity(), familyList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        // The header text is not changed here; it is refreshed by loadFamilyName
                        // from onResume or the EventFamilyChanged handler.
                        FamilySwitchHelper.switchFamily(getActivity(), familyList.get(position));
                    }
                }).show(mTvName);
            }
        });

        mIvIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // A local login check, so a signed-in user opens account details and anyone else
                // is sent through gotoLoginActivity.
                if (checkLogin()) {
                    EActivityStartHelper.build(getActivity(), AccountInfoActivity.class).navigation();
                } else {
                    gotoLoginActivity();
                }
            }
        });

        mTvBackup.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View clickedView) {
                if (checkLogin()) {
                    // Backup and restore need both a login and a network connection; with no
                    // network an error dialog is shown and the choice list is never offered.
                    if (!BLNetworkUtils.checkNetwork(getActivity().getApplicationContext())) {
                        EAlertUtils.showSimpleDialog(getString(R.string.common_error_3001), null);
                        return;
                    }
                    // The order of these labels fixes the indices handled below: 0 is backup and 1
                    // is restore, so reordering one requires reordering the other.
                    String[] strings = new String[]{getString(R.string.backup_action_title), getString(R.string.restore_action)};
                    BLListAlert.showAlert(getActivity(), strings, new BLListAlert.OnItemClickLister() {
                        @Override
                        public void onClick(int itemIndex) {
                            // Both choices open BackupOrRestoreActivity and differ only in the
                            // FLAG_IS_BACKUP flag; any other index does nothing.
                            switch (itemIndex) {
                                case 0:
                                    EActivityStartHelper.build(getActivity(), BackupOrRestoreActivity.class).withBoolean("FLAG_IS_BACKUP", true).navigation();
                                    break;
                                case 1:
                                    EActivityStartHelper.build(getActivity(), BackupOrRestoreActivity.class).withBoolean("FLAG_IS_BACKUP", false).navigation();
                                    break;
                            }
                        }
                    });
                } else {
                    gotoLoginActivity();
                }
            }
        });
    }

    private void gotoLoginActivity() {
        // When no account region has been chosen yet the user picks a server first, with
        // FLAG_FROM_LOGIN false, instead of going straight to the login screen.
        if (StorageHelper.isAccountRegionNotSettle()) {
            EActivityStartHelper.build(getActivity(), SelectServerActivity.class).withBoolean("FLAG_FROM_LOGIN", false).navigation();
        } else {
            EActivityStartHelper.build(getActivity(), LoginActivity.class).navigation();
        }
    }

    private boolean checkLogin() {
        // A new service object is made on every check, so the answer reflects the current local
        // login state rather than a cached field.
        return new BLAccountService().localLogin();
    }

    /**
     * Compares the region with each host case-insensitively and returns the first matching display
     * name; with no match, or an empty server list, the result is "Unknown".
     */
    private String getRegionName(String region) {
        for (NameValueBean<String> stringNameValueBean : mServerList) {
            if (region.equalsIgnoreCase(stringNameValueBean.val)){
                return stringNameValueBean.name;
            }
        }
        return "Unknown";
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFamilyName();
    }

    private void loadFamilyName() {

            // Both views are null until onCreateView has run, which matters when an
            // EventFamilyChanged arrives before the view exists.
            if (mTvName != null) {
                mTvName.setText(StorageHelper.readCurrentFamilyGlobal().name);
            }

        if (mTvUser != null){
            String account = BLAccountCacheHelper.userInfo().getAccount();
            // Either a missing user id or a missing account counts as signed out: the greeting
            // replaces the account, and the arrow and click handler are removed so the text is no
            // longer tappable.
            if (TextUtils.isEmpty(BLAccountCacheHelper.userInfo().getUserId()) || TextUtils.isEmpty(account)){
                mTvUser.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                mTvUser.setText(getString(R.string.tip_me_hello));
                mTvUser.setOnClickListener(null);
            } else {
                // Signed in: the account name is shown with a right arrow and opens account
                // details, matching the icon's behaviour when logged in.
                mTvUser.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_gray_right, 0);
                mTvUser.setText(account);
                mTvUser.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        EActivityStartHelper.build(getActivity(), AccountInfoActivity.class).navigation();
                    }
                });
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFamilyChanged event) {

        // getString and getActivity need an attached fragment, so events delivered while detached
        // are dropped.
        if (!isAdded()) {
            return;
        }

        ELogUtils.d("jyq_main", "me-EventFamilyChanged -->");
        // Only events that carry a family trigger a refresh; the header reads the current family
        // from storage, not from the event.
        if (event.familyBean != null) {
            loadFamilyName();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomListChange event) {

        if (!isAdded()) {
            return;
        }
        // Rebuilds every row, because which rows exist depends on StorageHelper.isPhoneB and on
        // resources read in initData.
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventHostChange event) {

        if (!isAdded()) {
            return;
        }
        ELogUtils.d("jyq_main", "me-EventHostChange -->");
        for (int i = 0; i < mSettings.size(); i++) {
            // Rows are matched by their localized label, and only the first match is updated; if
            // no row has this label the loop ends with no change.
            if (mSettings.get(i).name.equals(getString(R.string.cloud_server))) {
                mSettings.get(i).val = getRegionName(StorageHelper.readRegion());
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {

        if (!isAdded()) {
            return;
        }
        ELogUtils.d("jyq_main", "me-EventDevChange -->" + hashCode());
        for (int i = 0; i < mSettings.size(); i++) {
            if (mSettings.get(i).name.equals(getString(R.string.me_family_dev_cnt))) {
                // The row value is the number of stored devices as text, for example three devices
                // from devQueryAll give "3".
                mSettings.get(i).val = String.valueOf(StorageHelper.devQueryAll().size());
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * One row of the settings list: name is the left label, val the right-hand text, icon the left
     * drawable, and callback the tap action; marginTop, isSwitch and switchVal default to false.
     */
    public static class SettingBean {
        public String  name;
        public String  val;
        public int     icon;
        public boolean marginTop   = false;
        /**
         * Raw type, so both the Void callbacks and the Boolean callback of the switch constructor
         * fit; MyAdapter and the click handler only test it for null and call onCallback(null).
         */
        public SimpleCallback callback;

        public boolean         isSwitch  = false;
        public boolean         switchVal = false;

        public SettingBean(String name, int icon, SimpleCallback<Void> callback) {
            this.name = name;
            this.icon = icon;
            this.callback = callback;
        }


        public SettingBean(String name, String val, int icon, SimpleCallback<Void> callback) {
            this.name = name;
            this.val = val;
            this.icon = icon;
            this.callback = callback;
        }

        public SettingBean(String name, String val, SimpleCallback<Void> callback) {
            this.name = name;
            this.val = val;
            this.callback = callback;
        }

        public SettingBean(String name, String val, int icon, boolean marginTop, SimpleCallback<Void> callback) {
            this.name = name;
            this.val = val;
            this.icon = icon;
            this.marginTop = marginTop;
            this.callback = callback;
        }

        /**
         * Leaves val null and icon 0, so such a row shows no right-hand text or left icon in
         * MyAdapter.
         */
        public SettingBean(String name, boolean isSwitch, boolean switchVal, boolean marginTop, SimpleCallback<Boolean> callback) {
            this.name = name;
            this.marginTop = marginTop;
            this.callback = callback;
            this.isSwitch = isSwitch;
            this.switchVal = switchVal;
        }
    }

    /**
     * An inner class so its constructor can pass the fragment's own mSettings list, the list the
     * event handlers edit.
     */
    class MyAdapter extends EBaseRecyclerAdapter<SettingBean> {

        public MyAdapter() {
            super(mSettings, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setTextViewDrawable(R.id.tv_name, getItem(position).icon, 0, 0, 0);
            holder.setText(R.id.tv_state, getItem(position).val);
            // The right arrow marks rows that react to a tap, the same null test the item click
            // listener uses before running a callback.
            if (getItem(position).callback != null){
                holder.setTextViewDrawable(R.id.tv_state, 0,0,R.mipmap.icon_arrow_right_gray, 0);
            } else {
                holder.setTextViewDrawable(R.id.tv_state, 0,0,0, 0);
            }
        }
    }
}
