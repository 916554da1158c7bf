/*
 * Shows one family's detail screen: counts of floors, rooms, scenes and devices, a list of
 * settings rows, and the family's members. initData builds the counts and settings from local
 * storage. initView binds three RecyclerViews to adapters that share the activity's lists. Each
 * onResume re-reads the family and calls refreshFamilyDateAndMemInfo, which pulls cloud data and
 * then updates the member list and the data-update row on the UI thread. Deleting either wipes
 * everything and restarts at the splash screen, or deletes this family's database and switches to
 * another. onDestroy switches the database back to the globally current family.
 */
package com.norvidor.ble.fastcon.light.ui.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.FamilyMemberBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.FamilyMemberHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.ShareDataHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.UUIDHelper;
import com.norvidor.ble.fastcon.light.helper.VoiceSkillHelper;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.ui.SplashActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.ui.floor.FloorManageActivity;
import com.norvidor.ble.fastcon.light.ui.fragment.MeFragment.SettingBean;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.ui.room.RoomManageActivity;
import com.norvidor.ble.fastcon.light.ui.scan.activity.CaptureBaseActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.callback.IResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FamilyDetailActivity extends ETitleActivity {

    /**
     * Intent extra key under which the FamilyBean arrives. The same literal key is used when this
     * screen starts the name-edit and member-detail screens.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    private RecyclerView mRvContent;

    private MyAdapter mSettingAdapter;
    private FamilyMemberAdapter mFamilyMemberAdapter;
    private CountAdapter mAdapter;
    private TextView mTvFamilyName;
    private RecyclerView mRvCount;
    private TextView mTvDelete;
    private TextView mTvMember;
    private TextView mTvMemberAdd;
    private FamilyBean mFamilyInfo;
    private RecyclerView mRvMember;
    /**
     * These three lists are handed by reference to the adapters and divider decorations in
     * initView. They are therefore cleared and refilled, never reassigned, so the adapters keep
     * seeing the current contents.
     */
    private List<CountBean> mCountList    = new ArrayList<>();
    private List<SettingBean> mSettings   = new ArrayList<>();
    private List<FamilyMemberBean> mFamilyMemberList = new ArrayList<>();

    @Override
    protected int provideLayout() {
        return R.layout.activity_family_detail;
    }

    @Override
    protected void initData() {
        // Read again on every initData call, including the ones triggered by room-list events.
        mFamilyInfo = getIntent().getParcelableExtra(FLAG_DATA);

        List<RoomInfo> roomInfos = StorageHelper.roomQueryAllNorFloor();
        List<RoomSceneInfo> roomSceneInfos = StorageHelper.queryRoomSceneAll();

        List<DeviceInfo> deviceInfos = StorageHelper.devQueryAll();
        List<RoomInfo> floorInfos = StorageHelper.floorQueryAll();

        // The floor entry is added only when floors exist. So the grid shows four counts with
        // floors and three without, inside a 5-column layout.
        mCountList.clear();
        if (!floorInfos.isEmpty()) {
            mCountList.add(new CountBean(getString(R.string.common_floor), floorInfos.size()));
        }
        mCountList.add(new CountBean(getString(R.string.common_room), roomInfos.size()));
        mCountList.add(new CountBean(getString(R.string.tab_scene), roomSceneInfos.size()));
        mCountList.add(new CountBean(getString(R.string.tab_device), deviceInfos.size()));

        mSettings.clear();
        // Shows the family name as its value. Tapping opens the name editor with the current
        // FamilyBean; onResume later re-reads the bean so the new name appears.
        mSettings.add(new SettingBean(getString(R.string.common_family_name), mFamilyInfo.name, new SimpleCallback<Void>() {
            @Override
            public boolean onCallback(Void aVoid) {
                EActivityStartHelper.build(mActivity, FamilyEditNameActivity.class).withParcelable("FLAG_DATA", mFamilyInfo).navigation();
                return true;
            }
        }));

        // The floor-management row exists only when at least one floor is stored, matching the
        // floor count entry above.
        if (!floorInfos.isEmpty()) {
            mSettings.add(new SettingBean(getString(R.string.floor_manage_title), 0, new SimpleCallback<Void>() {
                @Override
                public boolean onCallback(Void aVoid) {
                    EActivityStartHelper.build(mActivity, FloorManageActivity.class).navigation();
                    return true;
                }
            }));
        }
        // Shows the room count as text, so the value is the same number as the room entry in the
        // count grid.
        mSettings.add(new SettingBean(getString(R.string.device_title_room_manage), String.valueOf(roomInfos.size()), new SimpleCallback<Void>() {
            @Override
            public boolean onCallback(Void aVoid) {
                EActivityStartHelper.build(mActivity, RoomManageActivity.class).navigation();
                return true;
            }
        }));
        // Shows the region's server name looked up from the stored region host. It has a null
        // callback, so it has no arrow and ignores taps.
        mSettings.add(new SettingBean(getString(R.string.common_family_local), getString(ServerHelper.getInstance().getByHost(StorageHelper.readRegion()).name), null));
        // Starts as "querying". refreshFamilyDateAndMemInfo later finds this row by its display
        // name and replaces its value and callback.
        mSettings.add(new SettingBean(getString(R.string.family_data_update), getString(R.string.common_quering), null));

        // Both adapters are created together in initView, so checking one covers both. The check
        // lets initData run safely before the views exist.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mSettingAdapter.notifyDataSetChanged();
        }

        // Seeded from the helper's cached members so the list shows something before the cloud
        // refresh replaces it.
        mFamilyMemberList.clear();
        mFamilyMemberList.addAll(FamilyMemberHelper.sMemberList);
        if (mFamilyMemberAdapter != null) {
            mFamilyMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pulls the family's cloud data and updates two things: the member list, and the data-update
     * settings row. The callback may run off the main thread, so every UI change is posted through
     * runOnUiThread. The callback's return values are always false.
     */
    private void refreshFamilyDateAndMemInfo() {
        CloudShareHelper.pullFamilyPrivateData(null, new SimpleCallback<CloudShareHelper.FamilyPrivateDataResult> () {
            @Override
            public boolean onCallback(CloudShareHelper.FamilyPrivateDataResult baseResultWithData) {
                if (baseResultWithData != null && baseResultWithData.members != null)    {
                    int myselfIndex = 0;
                    FamilyMemberBean myself = null;
                    for (int i = 0; i < baseResultWithData.members.size(); i++) {
                        FamilyMemberBean member = baseResultWithData.members.get(i);
                        // Members without a uuid cannot be matched to this user, so they are
                        // skipped.
                        if (member.uuid == null) {
                            continue;
                        }
                        // Matches the current user case-insensitively against UUIDHelper.UUID. If
                        // several records match, the last one wins.
                        if (member.uuid.equalsIgnoreCase(UUIDHelper.UUID)) {
                            // Permission 2 shows the removed-member dialog, which offers to scan a
                            // share code or open family management. The early return skips both
                            // the member update and the data-update row.
                            if (member.permission == 2){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EAlertUtils.showSimpleDialog(getString(R.string.fmt_family_member_removed, StorageHelper.readCurrentFamilyGlobal().name),
                                                getString(R.string.common_share_qrcode_scan), getString(R.string.title_family_manage), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        EActivityStartHelper.build(mActivity, CaptureBaseActivity.class).navigation();
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        EActivityStartHelper.build(mActivity, FamilyManageActivity.class).navigation();
                                                    }
                                                });
                                    }
                                });
                                return false;
                            } else {
                                myself = member;
                                myselfIndex = i;
                            }
                        }
                    }
                    // When the user's own record was found, the list is empty before addAll.
                    // Indexes in memberList then match those in members, so myselfIndex is
                    // valid for the swap.
                    List<FamilyMemberBean> memberList = new ArrayList<>();
                    // The user has no record in the cloud list, so uploadSelf supplies one. That
                    // record is placed first and myselfIndex stays 0, so any later addAll appends
                    // after it and no swap happens.
                    if (myself == null) {
                        myself = FamilyMemberHelper.uploadSelf();
                        memberList.add(myself);
                    }
                    // If uploadSelf returns null, memberList stays empty and the screen shows zero
                    // members.
                    if (myself != null) {
                        // Permission 1 sees every member, with this user moved to the front by a
                        // swap. For example, [A, B, me] with myselfIndex 2 becomes [me, B, A], so
                        // A moves to the end rather than shifting.
                        if (myself.permission == 1) {
                            memberList.addAll(baseResultWithData.members);
                            if (myselfIndex != 0) {
                                Collections.swap(memberList, 0, myselfIndex);
                            }
                        } else if (memberList.isEmpty()) {
                            memberList.add(myself);
                        }
                    }
                    // Replaces the shared list's contents in place, then updates the count label
                    // from the new size.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFamilyMemberList.clear();
                            mFamilyMemberList.addAll(memberList);
                            mTvMember.setText(getString(R.string.fmt_family_member_cnt, mFamilyMemberList.size()));
                            mFamilyMemberAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Runs only when the cloud returned family data and no removed-member return
                // happened above.
                if (baseResultWithData != null && baseResultWithData.familyData != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CloudShareHelper.DownloadResult.DataBean.DataListBean familyShare = baseResultWithData.familyData;
                            // The row is located by comparing its name with the localized "data
                            // update" string, so renaming that row's label in initData would break
                            // the match.
                            for (int i = 0; i < mSettings.size(); i++) {
                                if (mSettings.get(i).name.equals(getString(R.string.family_data_update))) {
                                    // A cloud updateTime that compares greater than the saved one
                                    // marks the row as needing an update. The row then gets a
                                    // callback, which makes MyAdapter show an arrow.
                                    if (familyShare.updateTime .compareTo(StorageHelper.readFamilyUpdateTime()) > 0) {
                                        mSettings.get(i).val = getString(R.string.family_data_need_update);
                                        mSettings.get(i).callback = new SimpleCallback() {
                                            @Override
                                            public boolean onCallback(Object o) {
                                                EAlertUtils.showSimpleCancelDialog(getString(R.string.fmt_family_data_update, familyShare.updateTime), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Applies the downloaded data. Only error code 0
                                                        // saves the new update time and shows success, so
                                                        // after a failure the next refresh still offers the
                                                        // update.
                                                        int errorCode = ShareDataHelper.applySingle(familyShare.data, false, false);
                                                        if (errorCode == 0) {
                                                            StorageHelper.saveFamilyUpdateTime(familyShare.updateTime);
                                                            EToastUtils.showSuccess();
                                                        }
                                                    }
                                                });
                                                return false;
                                            }
                                        };
                                        mSettingAdapter.notifyItemChanged(i);
                                    } else {
                                        // Up to date: clearing the callback removes the arrow and
                                        // makes taps on the row do nothing.
                                        mSettings.get(i).val = getString(R.string.family_data_latest);
                                        mSettings.get(i).callback = null;
                                        mSettingAdapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    });
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the family by id so that edits made on other screens, such as the name editor,
        // show here.
        if (mFamilyInfo != null) {
            mFamilyInfo = StorageHelper.readInFamilyList(mFamilyInfo.id);
            mTvFamilyName.setText(mFamilyInfo.name);
        }
        // Runs on every resume, so returning from any child screen re-pulls members and update
        // status.
        refreshFamilyDateAndMemInfo();
    }

    @Override
    protected void initView() {
        setTitle(R.string.title_family_manage);
        setBodyFullScreen();
        // Registration for onEvent; it is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        mRvContent = findViewById(R.id.rv_content);
        mTvFamilyName = findViewById(R.id.tv_family_name);
        mRvCount = findViewById(R.id.rv_count);
        mTvDelete = findViewById(R.id.tv_delete);
        mTvMember = findViewById(R.id.tv_member);
        mTvMemberAdd = findViewById(R.id.tv_add);
        mRvMember = findViewById(R.id.rv_member);
        // Initial count comes from the helper's cache and is overwritten once the cloud refresh
        // completes.
        mTvMember.setText(getString(R.string.fmt_family_member_cnt, FamilyMemberHelper.sMemberList.size()));

        mAdapter = new CountAdapter(mCountList);
        // Five columns, which is enough to fit all four count entries on one row.
        mRvCount.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 5));
        mRvCount.addItemDecoration(EDividerUtil.getGridHorizon(EAppUtils.getApp(), mCountList));
        mRvCount.setAdapter(mAdapter);

        mSettingAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSettings, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 10), 0, 1, 1));
        mRvContent.setAdapter(mSettingAdapter);

        mFamilyMemberAdapter = new FamilyMemberAdapter();
        mRvMember.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvMember.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mFamilyMemberList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 10), 0, 1, 1));
        mRvMember.setAdapter(mFamilyMemberAdapter);
    }

    @Override
    protected void setListener() {
        // Adding a member goes through the share-code scanner screen.
        mTvMemberAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v){
                EActivityStartHelper.build(mActivity, CaptureBaseActivity.class).navigation();
            }
        });

        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v){
                // The auth code, gateway token, progress dialog and family list are prepared
                // before the branch, so both delete paths share them.
                String authCode = VoiceSkillHelper.genCode();
                CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
                BLProgressDialog progressDialog = BLProgressDialog.createDialog(mActivity);
                List<FamilyBean> familyBeanList = StorageHelper.readAllFamilyList();
                // Exactly one stored family: confirming wipes all storage and this family's
                // database, then restarts the app flow at the splash screen.
                if (familyBeanList.size() == 1) {
                    EAlertUtils.showSimpleCancelDialog(getString(R.string.alert_last_family_can_not_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.show();

                            List<DeviceInfo> cameraDevList = StorageHelper.devQueryCameras();
                            // Camera devices are removed from the FenrofenUser account in one batch.
                            // The result is not awaited and does not block the rest.
                            if (!cameraDevList.isEmpty()) {
                                List<String> didList = new ArrayList<>();
                                for (DeviceInfo deviceInfo : cameraDevList) {
                                    didList.add(MrCommonUtils.getCameraDid(deviceInfo));
                                }
                                FenrofenUser.getInstance().deleteDeviceBatch(didList, new IResultCallback() {
                                    @Override
                                    public void onError(int i, String s) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                            }
                            // The callback ignores the Boolean result, so local cleanup proceeds
                            // whether or not the push-side deletion succeeded.
                            BLPushHelper.getInstance().queryAndDeleteTempInCurrentFamily(authCode, didTokenBean, new cn.com.broadlink.blelight.bean.SimpleCallback<Boolean>() {
                                @Override
                                public void onCallback(Boolean aBoolean) {
                                    progressDialog.dismiss();

                                    // Storage is cleared before the database is deleted and the
                                    // splash screen is launched, so the splash screen starts from
                                    // empty state.
                                    StorageHelper.clearAll(true);
                                    EDBHelperManger.getInstance().deleteDatabase(mFamilyInfo);

                                    // NEW_TASK together with CLEAR_TASK drops the existing back
                                    // stack, so the user cannot return to screens of the deleted
                                    // family.
                                    EActivityStartHelper.build(mActivity, SplashActivity.class).addFlag(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                                }
                            });
                        }
                    });
                } else {
                    EAlertUtils.showSimpleCancelDialog(getString(R.string.alert_delete_family, mFamilyInfo.name), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-read at confirm time, so the switch target reflects the list as
                            // it stands when the user confirms.
                            List<FamilyBean> familyBeanList = StorageHelper.readAllFamilyList();
                            FamilyBean currentFamily = StorageHelper.readCurrentFamilyGlobal();
                            // The switch target stays the current family unless that is the one
                            // being deleted; then it is the first other family in the list.
                            // Example: families [A, B, C], current A, deleting A switches to B;
                            // deleting B keeps A.
                            FamilyBean toSwitchFamily = currentFamily;
                            if (currentFamily.id.equalsIgnoreCase(mFamilyInfo.id)) {
                                toSwitchFamily = null;
                                for (FamilyBean bean : familyBeanList) {
                                    if (!bean.id.equalsIgnoreCase(mFamilyInfo.id)) {
                                        toSwitchFamily = bean;
                                        break;
                                    }
                                }
                            }
                            progressDialog.show();
                            // Copied into an effectively final local so the anonymous callback can
                            // capture it.
                            FamilyBean finalToSwitchFamily = toSwitchFamily;
                            BLPushHelper.getInstance().queryAndDeleteTempInCurrentFamily(authCode, didTokenBean, new cn.com.broadlink.blelight.bean.SimpleCallback<Boolean>() {
                                @Override
                                public void onCallback(Boolean aBoolean) {
                                    // Deletes this family's database and switches to the chosen
                                    // family before closing the screen.
                                    EDBHelperManger.getInstance().deleteAndSwitchDatabase(mFamilyInfo, finalToSwitchFamily);
                                    progressDialog.dismiss();
                                    back();
                                }
                            });
                        }
                    });
                }
            }
        });

        // Rows run their own callback with null. Rows without a callback, such as the region row,
        // ignore taps.
        mSettingAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                if (mSettingAdapter.getItem(position).callback != null) {
                    mSettingAdapter.getItem(position).callback.onCallback(null);
                }
            }
        });

        mFamilyMemberAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                // Opens the member detail screen with the tapped member's bean under the shared
                // extra key.
                EActivityStartHelper.build(mActivity, FamilyMemDetailActivity.class).withParcelable("FLAG_DATA", mFamilyMemberAdapter.getItem(position)).navigation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Whatever database this screen used, it is switched back to the globally current family
        // on exit.
        FamilyBean currentFamily = StorageHelper.readCurrentFamilyGlobal();
        EDBHelperManger.getInstance().switchDatabaseTemp(currentFamily, false);
    }

    /**
     * Rebuilds counts and settings on the main thread. This also resets the data-update row to
     * "querying" until the next onResume refresh, since this path does not call the refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomListChange event) {
        initData();
    }

    /**
     * One grid cell: a localized label and its count.
     */
    private static class CountBean {
        public String name;
        public int    count;

        public CountBean(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    /**
     * Binds settings rows from mSettings. An arrow is drawn only when the row has a callback, so
     * the arrow always matches whether a tap does anything.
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
            if (getItem(position).callback != null) {
                holder.setTextViewDrawable(R.id.tv_state, 0, 0, R.mipmap.icon_arrow_right_gray, 0);
            } else {
                holder.setTextViewDrawable(R.id.tv_state, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Binds member rows from mFamilyMemberList, which the refresh rebuilds in place.
     */
    class FamilyMemberAdapter extends EBaseRecyclerAdapter<FamilyMemberBean> {

        public FamilyMemberAdapter() {
            super(mFamilyMemberList, R.layout.item_single_text_simple);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setVisible(R.id.iv_icon, true);
            holder.setImageResource(R.id.iv_icon, R.mipmap.icon_center_head);
            FamilyMemberBean memberBean = getItem(position);
            // Appends the "me" suffix when the uuid equals UUIDHelper.UUID. This check is
            // case-sensitive, while the refresh loop matches case-insensitively.
            holder.setText(R.id.tv_name, new StringBuilder().append(memberBean.name)
                    .append(memberBean.uuid != null && memberBean.uuid.equals(UUIDHelper.UUID) ? getString(R.string.family_member_me) : "")
                    .toString());

            holder.setVisible(R.id.tv_room, true);
            // Validity period and permission text are formatted by the bean itself.
            holder.setText(R.id.tv_room, memberBean.parseValidTime());
            holder.setText(R.id.tv_state, memberBean.parsePermission());
            holder.setBackgroundRes(R.id.rl_content, R.drawable.selector_white_round);
        }
    }

    /**
     * Takes its list as a parameter; initView passes mCountList, which initData refills in place.
     */
    class CountAdapter extends EBaseRecyclerAdapter<CountBean> {

        public CountAdapter(List<CountBean> countBeans) {
            super(countBeans, R.layout.item_family_count);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setText(R.id.tv_count, String.valueOf(getItem(position).count));
        }
    }
}
