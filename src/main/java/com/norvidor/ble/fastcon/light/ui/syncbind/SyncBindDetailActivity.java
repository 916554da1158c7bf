/*
 * Shows one sync-bind device: its name, its room and the panel keys bound to it, which are read
 * from the device's extended info into a list of adapter rows. Outside phone-B mode, rows and
 * fields open key selection, the device picker, renaming, relocation or deletion. In phone-B mode
 * the screen is read-only. EventBus device-change events replace the shown device and rebuild the
 * rows through refreshView. Deleting sends an unbind twice on a background task and then removes
 * the device from storage. Leaving a new binding that has no keys also deletes it.
 */
package com.norvidor.ble.fastcon.light.ui.syncbind;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VBIndBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevEditNameActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevLocationActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.scene.SceneSelectDevActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncBindDetailActivity extends ETitleActivity {

    /**
     * Intent extra keys: TAG_DEV carries the DeviceInfo parcelable to show, and TAG_NEW marks a
     * just-created binding that back() discards if it still has no keys.
     */
    public static String TAG_DEV = "TAG_DEV";
    public static String TAG_NEW = "TAG_NEW";

    private RecyclerView mRvPanel;
    private DeviceInfo   mDevice;
    private boolean      mIsNew;
    private TextView     mTvName;
    private TextView     mTvRoom;
    private LinearLayout mLlBottom;
    private TextView     mTvDelete;
    private LinearLayout mRlName;
    private LinearLayout mRlRoom;
    private TextView     mTvDone;
    /**
     * Filled only when the extended info has a non-null bindDevices list, so when that list is
     * null the entries from an earlier refresh stay.
     */
    private List<VBIndBean> mBindKeyList   = new ArrayList<>();
    /**
     * The adapter and the divider decoration both receive this exact list instance, so refreshView
     * changes it in place with clear and add; assigning a new list would leave them drawing stale
     * rows.
     */
    private List<Bean>      mContentList   = new ArrayList<>();
    private BLProgressDialog mProgressDialog;

    private MyDevAdapter mPanelAdapter;


    @Override
    protected void initData() {
        mDevice = getIntent().getParcelableExtra(TAG_DEV);
        mIsNew = getIntent().getBooleanExtra(TAG_NEW, false);
        // Without a device there is nothing to show, so the screen is closed.
        if (mDevice == null) {
            EToastUtils.show("dev is null.");
            finish();
        }
    }

    @Override
    protected void initView() {
        // Needed for onEvent to receive device changes; onDestroy undoes it.
        EventBus.getDefault().register(this);
        mRlName = (LinearLayout) findViewById(R.id.rl_name);
        mRlRoom = (LinearLayout) findViewById(R.id.rl_room);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvRoom = (TextView) findViewById(R.id.tv_room);
        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvDone = (TextView) findViewById(R.id.tv_done);
        mRvPanel = (RecyclerView) findViewById(R.id.rv_panel);
        mProgressDialog = BLProgressDialog.createDialog(mActivity);

        mPanelAdapter = new MyDevAdapter();
        mRvPanel.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration is built from the same row list as the adapter, with a 5 dp value
        // converted to pixels for the current display.
        mRvPanel.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mContentList,
                true, true, 0,
                EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 0, 0));

        mRvPanel.setAdapter(mPanelAdapter);
        // Fills the rows before any listener is attached, so the list is populated even in phone-B
        // mode.
        refreshView();


        // Editing and deleting are wired only outside phone-B mode; the else branch strips the
        // edit affordances instead.
        if (!StorageHelper.isPhoneB()) {

            mPanelAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, int action) {
                    // For the add row, dev is null because that Bean is built without one; it is
                    // dereferenced only in the TYPE_DEV branch.
                    VBIndBean dev = mPanelAdapter.getItem(position).dev;
                    switch (action) {

                        case MyDevAdapter.TYPE_ADD_DEV: {
                            gotoSelectDevActivity();
                            break;
                        }
                        case MyDevAdapter.TYPE_DEV: {

                            // Uses the current stored device for the bound id. Only relay panels
                            // open key selection, and a missing or non-relay device makes the
                            // click do nothing.
                            DeviceInfo devById = BLEControlHelper.getInstance().getDevById(dev.did);

                            if (devById != null && BLEControlHelper.isRelayPanel(devById.getType())) {
                                EActivityStartHelper.build(mActivity, SyncBindSelectPanelKeyActivity.class)
                                        .withParcelable("FLAG_DATA", devById)
                                        .withParcelable("FLAG_SYNC_BIND_DEV", mDevice)
                                        .withParcelable("FLAG_PANEL_BTN", dev)
                                        .navigation();

                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            });


            mTvDelete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {

                    EAlertUtils.showSimpleCancelDialog(getString(R.string.tip_delete_sync_bind), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Runs only after the user confirms the dialog.
                            new DeleteSyncBindTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                        }
                    });
                }
            });

            mRlName.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    EActivityStartHelper.build(mActivity, DevEditNameActivity.class)
                            .withParcelable("FLAG_DATA", mDevice)
                            .navigation();

                }
            });

            mRlRoom.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    EActivityStartHelper.build(mActivity, DevLocationActivity.class)
                            .withParcelable("FLAG_DATA", mDevice)
                            .withString("FLAG_FROM", "SyncBindDetailActivity")
                            .navigation();

                }
            });


        } else {
            mLlBottom.setVisibility(View.GONE);
            mTvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            mTvRoom.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            mRvPanel.setClickable(false);
        }


    }

    @Override
    protected void setListener() {
        mTvDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                finish();
            }
        });
    }


    /**
     * Sends the dids that are already bound, so the picker receives the current binding set
     * together with the sync-bind device.
     */
    private void gotoSelectDevActivity() {
        ArrayList<String> list = new ArrayList<>();
        for (VBIndBean bindDevBean : mBindKeyList) {
            list.add(bindDevBean.did);
        }
        EActivityStartHelper.build(mActivity, SceneSelectDevActivity.class)
                .withStringArray("FLAG_SELECTED_DID_LIST", list)
                .withBoolean("FLAG_IS_PANEL", true)
                .withParcelable("FLAG_SYNC_BIND_DEV", mDevice)
                .navigation();
    }

    /**
     * Rebuilds the rows from mDevice. For example, two bound keys outside phone-B mode give three
     * rows: two TYPE_DEV rows followed by one TYPE_ADD_DEV row. In phone-B mode the same keys give
     * two rows. The title shows the sync title when a bind list exists and the add title
     * otherwise.
     */
    private void refreshView() {
        mTvName.setText(mDevice.name);

        DevExtendInfoBean devExtendInfoBean = mDevice.parseExtendInfo();
        if (devExtendInfoBean.bindDevices != null) {
            mBindKeyList.clear();
            mBindKeyList.addAll(devExtendInfoBean.bindDevices);
            setTitle(R.string.key_sync_title);
        } else {
            setTitle(R.string.key_sync_add);
        }

        RoomInfo roomById = BLEControlHelper.getInstance().getRoomById(mDevice.roomId);
        // An unknown room leaves the room text unchanged rather than clearing it.
        if (roomById != null) {
            mTvRoom.setText(roomById.getName());
        }

        mContentList.clear();
        for (VBIndBean vbIndBean : mBindKeyList) {
            mContentList.add(new Bean(MyDevAdapter.TYPE_DEV, vbIndBean));
        }

        if (!StorageHelper.isPhoneB()) {
            mContentList.add(new Bean(MyDevAdapter.TYPE_ADD_DEV));
        }

        mPanelAdapter.notifyDataSetChanged();
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_sync_bind_detail;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        ELogUtils.w("tag_add", "onEvent ---> " + JSON.toJSONString(event));
        if (event != null && event.mDevInfo != null) {
            // Later renames, relocations, deletion and back() all act on this new instance.
            mDevice = event.mDevInfo;
            refreshView();
        }

    }

    @Override
    protected void back() {

        // Only a binding opened as new and still holding no keys is removed, so leaving an
        // existing binding never deletes it.
        if (mIsNew && mBindKeyList != null && mBindKeyList.isEmpty()) {
            StorageHelper.devDelete(mDevice);
        }

        super.back();
    }

    /**
     * Shows the progress dialog, unbinds in the background, then reports the result and closes the
     * screen on success.
     */
    class DeleteSyncBindTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Two rounds with a 600 ms pause after each, roughly 1.2 s plus the calls. If any
            // round returns false, the task returns false at once and the stored device is kept.
            for (int i = 0; i < 2; i++) {
                boolean controlVirDevUnbind = BLEFastconHelper.getInstance().controlVirDevUnBind(0, mDevice.addr);
                if (!controlVirDevUnbind) {
                    return false;
                }
                SystemClock.sleep(600);
            }
            // Reached only after both unbind calls succeed.
            StorageHelper.devDelete(mDevice);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();
            // On failure the screen stays open so the user can try again.
            if (aBoolean) {
                EToastUtils.showSuccess();
                finish();
            } else {
                EToastUtils.showFail();
            }
        }
    }

    class MyDevAdapter extends EBaseRecyclerAdapter<Bean> {
        /**
         * These values double as the adapter's view types and as the actions matched in the click
         * switch, so they must stay distinct.
         */
        public static final int TYPE_DEV = 1;
        public static final int TYPE_ADD_DEV = 5;

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        protected int layoutId(int viewType) {
            switch (viewType) {
                case TYPE_ADD_DEV:
                    return R.layout.item_bottom_scene_add;
                case TYPE_DEV:
                    return R.layout.item_scene_dev;
                default:
                    // Unknown types map to layout id 0; only the two constants above are ever
                    // placed in the row list.
                    return 0;
            }
        }

        public MyDevAdapter() {
            // Binds the adapter to the activity's row list, which refreshView then edits in place.
            super(mContentList);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_DEV: {
                    // The row shows the bound device's current icon and name; if the device is no
                    // longer stored, those views keep whatever the recycled holder last held.
                    DeviceInfo device = BLEControlHelper.getInstance().getDevById(getItem(position).dev.did);
                    if (device != null) {
                        holder.setImageResource(R.id.iv_icon, device.parseIcon());
                        holder.setText(R.id.tv_name, device.name);
                        // Fallback label built from the key number, used whenever a group name
                        // cannot be read.
                        String defaultName = getString(R.string.pannel_key_name, getItem(position).dev.key);
                        String keyName = defaultName;

                        try {
                            // Any failure here, such as absent extended info, a null vGroups or no
                            // group for this key, is caught and the default label is kept.
                            keyName = device.parseExtendInfo().vGroups.get(getItem(position).dev.key).name;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        holder.setText(R.id.tv_state, keyName);
                    }

                    // In phone-B mode the drawable next to the key label is cleared, matching the
                    // read-only look set in initView.
                    if (StorageHelper.isPhoneB()) {
                        holder.setTextViewDrawable(R.id.tv_state, 0, 0, 0, 0);
                    }

                    break;
                }
                case TYPE_ADD_DEV: {
                    holder.setText(R.id.tv_title, getString(R.string.device_add_panel));
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * One row of the list; dev is set only for bound-key rows and stays null for the add row.
     */
    static class Bean {
        public int        type;
        public VBIndBean dev;

        public Bean(int type) {
            this.type = type;
        }

        public Bean(int type, VBIndBean dev) {
            this.type = type;
            this.dev = dev;
        }


    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initView so the bus drops this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
