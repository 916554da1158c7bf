/*
 * Shows one family member's settings and lets the user change and upload them or remove the
 * member. initData builds three SettingBean rows in a fixed order: name at 0, permission at 1 and
 * valid time at 2. Those positions are what the edit callbacks and onActivityResult use to refresh
 * rows. Each edit changes mMemberInfo and the row value in memory only, and nothing reaches
 * FamilyMemberHelper until Save or delete. A row whose callback is null is read-only: clicks do
 * nothing and no arrow is drawn. When StorageHelper.isPhoneB() is true, the permission row, the
 * valid-time row and delete are all unavailable.
 */
package com.norvidor.ble.fastcon.light.ui.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyMemberBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.helper.FamilyMemberHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.UUIDHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.fragment.MeFragment.SettingBean;
import com.norvidor.ble.fastcon.light.ui.me.MeShareDevTimeActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.EEditAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemDetailActivity extends ETitleActivity {

    /**
     * Intent extra key for the FamilyMemberBean; initData dereferences it at once, so the extra
     * must be present.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    private RecyclerView mRvContent;
    private MyAdapter mSettingAdapter;
    private TextView mTvDelete;
    /**
     * Backs the adapter, which receives this same list, and the divider decoration.
     */
    private List<SettingBean> mSettings = new ArrayList<>();
    private BLProgressDialog mProgressDialog;
    private FamilyMemberBean mMemberInfo;

    @Override
    protected int provideLayout() {
        return R.layout.activity_family_mem_detail;
    }

    @Override
    protected void initData() {
        mMemberInfo = getIntent().getParcelableExtra(FLAG_DATA);
        // True when the member's uuid equals UUIDHelper.UUID, false for a null uuid; it only
        // decides whether the permission row is editable.
        final boolean isAdmin = mMemberInfo.uuid != null && mMemberInfo.uuid.equals(UUIDHelper.UUID);
        final boolean isPhoneB = StorageHelper.isPhoneB();
        // Cleared first so that rebuilding the rows never leaves duplicates.
        mSettings.clear();
        //名字
        mSettings.add(new SettingBean(getString(R.string.common_name),
                mMemberInfo.name,
                new SimpleCallback<Void>() {
                    @Override
                    public boolean onCallback(Void aVoid) {
                        // The dialog is given the current name and
                        // FamilyMemberHelper.getPhoneName(). An empty result is refused with a
                        // toast and changes nothing.
                        EEditAlert.show(mActivity,  getString(R.string.common_change_name), mMemberInfo.name, FamilyMemberHelper.getPhoneName(), new SimpleCallback<String>() {
                            @Override
                            public boolean onCallback(String name) {
                                if (TextUtils.isEmpty(name)) {
                                    EToastUtils.show(getString(R.string.toast_name_null));
                                    return false;
                                }
                                mMemberInfo.name = name;
                                // Row 0 is the name row, so its value and view are updated in
                                // place.
                                mSettings.get(0).val = name;
                                mSettingAdapter.notifyItemChanged(0);
                                return true;
                            }
                        });
                        return true;
                    }
                }));
        //权限管理
        mSettings.add(new SettingBean(getString(R.string.family_permission),
                mMemberInfo.parsePermission(),
                isPhoneB || isAdmin ? null : new SimpleCallback<Void>() {
                    @Override
                    public boolean onCallback(Void aVoid) {
                        final String[] arrData = new String[]{getString(R.string.share_perm_manage), getString(R.string.share_perm_control)};
                        BLListAlert.showAlert(mActivity, arrData, getString(R.string.common_cancel), new BLListAlert.OnItemClickLister() {
                            @Override
                            public void onClick(int pos) {
                                // List position 0 (manage) stores permission 1 and position 1
                                // (control) stores 0. Any other position leaves the value
                                // unchanged but still refreshes row 1.
                                switch (pos) {
                                    case 0:
                                        mMemberInfo.permission = 1;
                                        break;
                                    case 1:
                                        mMemberInfo.permission = 0;
                                        break;
                                }
                                mSettings.get(1).val = mMemberInfo.parsePermission();
                                mSettingAdapter.notifyItemChanged(1);
                            }
                        });
                        return true;
                    }
                }));
        //有效期
        mSettings.add(new SettingBean(getString(R.string.family_permission_valid_time),
                String.valueOf(mMemberInfo.parseValidTime()),
                isPhoneB ? null : new SimpleCallback<Void>() {
                    @Override
                    public boolean onCallback(Void aVoid) {
                        EActivityStartHelper.build(mActivity, MeShareDevTimeActivity.class)
                                .withInt(MeShareDevTimeActivity.TAG_TYPE, 2)
                                .withString(MeShareDevTimeActivity.TAG_TIME, mMemberInfo.parseValidTimeSimple())
                                .navigation(111);
                        return true;
                    }
                }));

        // The adapter is null when initData runs before initView; if it already exists, a full
        // refresh shows the rebuilt rows.
        if (mSettingAdapter != null) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.family_member_manage));
        mRvContent = findViewById(R.id.rv_content);
        mTvDelete = findViewById(R.id.tv_delete);

        mSettingAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mSettings,
                true,
                0,
                EConvertUtils.dip2px(EAppUtils.getApp(), 10),
                0,
                1,
                1));
        mRvContent.setAdapter(mSettingAdapter);

        mProgressDialog = BLProgressDialog.createDialog(mActivity);

        //B手机
        if (StorageHelper.isPhoneB()) {
            mTvDelete.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        // Save uploads every pending edit at once. Only a successful upload leaves the screen; a
        // failure keeps it with the edits.
        setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mProgressDialog.show();
                FamilyMemberHelper.uploadMember(mMemberInfo, new SimpleCallback<BaseResult>() {
                    @Override
                    public boolean onCallback(BaseResult result) {
                        mProgressDialog.dismiss();
                        if (!BaseResult.isSuccess(result)) {
                            EToastUtils.showFail();
                            return false;
                        }
                        EToastUtils.showSuccess();
                        back();
                        return false;
                    }
                });
            }
        });

        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EAlertUtils.showSimpleCancelDialog(getString(R.string.family_memeber_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.show();
                        // Removal is an upload of the member with permission 2, through the same
                        // call as Save. A failed removal restores the permission.
                        final int permission = mMemberInfo.permission;
                        mMemberInfo.permission = 2;
                        // Any pending name, permission or time edits in mMemberInfo are uploaded
                        // together with the removal.
                        FamilyMemberHelper.uploadMember(mMemberInfo, new SimpleCallback<BaseResult>() {
                            @Override
                            public boolean onCallback(BaseResult result) {
                                mProgressDialog.dismiss();
                                if (!BaseResult.isSuccess(result)) {
                                    // Only the permission is restored; other unsaved edits stay in
                                    // mMemberInfo and the screen stays open.
                                    mMemberInfo.permission = permission;
                                    EToastUtils.showFail();
                                    return false;
                                }
                                EToastUtils.showSuccess();
                                back();
                                return false;
                            }
                        });
                    }
                });
            }
        });

        mSettingAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int type) {
                // Rows with a null callback are read-only, so clicks on them are ignored;
                // otherwise the callback runs with a null argument.
                if (mSettingAdapter.getItem(position).callback != null) {
                    mSettingAdapter.getItem(position).callback.onCallback(null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 matches the request code used when the valid-time screen is opened from row 2.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The new time is read as a long stored under MeShareDevTimeActivity.TAG_TYPE,
                    // defaulting to 0 when absent. A non-OK result or a null Intent leaves the old
                    // time.
                    mMemberInfo.validTime = data.getLongExtra(MeShareDevTimeActivity.TAG_TYPE, 0);
                    mSettings.get(2).val = (String) mMemberInfo.parseValidTime();
                    mSettingAdapter.notifyItemChanged(2);
                }
            }
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<SettingBean> {

        public MyAdapter() {
            // Uses the outer mSettings list, so after a notify the adapter shows whatever initData
            // cleared and refilled.
            super(mSettings, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setTextViewDrawable(R.id.tv_name, getItem(position).icon, 0, 0, 0);
            holder.setText(R.id.tv_state, getItem(position).val);
            // The arrow marks editable rows. The else branch clears it, because a recycled holder
            // could otherwise keep a previous row's arrow.
            if (getItem(position).callback != null) {
                holder.setTextViewDrawable(R.id.tv_state, 0, 0, R.mipmap.icon_arrow_right_gray, 0);
            } else {
                holder.setTextViewDrawable(R.id.tv_state, 0, 0, 0, 0);
            }
        }
    }
}
