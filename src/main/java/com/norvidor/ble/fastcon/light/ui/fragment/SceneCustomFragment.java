/*
 * Shows the device entries stored for one room scene, lets the user add devices or edit one
 * device's entry in a type-specific activity, and can rewrite the whole scene from the room's
 * current state. The scene arrives as a parcelable argument read in onCreate, and initView then
 * wires the controls and first calls refreshView, so the arguments must carry the scene before the
 * view is created. mDevSceneList is the shared state: MyAdapter and the divider decoration are
 * built over it, and refreshView, onActivityResult and SaveRoomSceneTask refill it in place. Every
 * child activity is started with SELECT_DEV, whose result triggers a reload, while saving runs as
 * an AsyncTask on the application executor and reloads the list when it finishes.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentAcActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentCurtainActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentFanActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentLightActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentRelayPanelActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneSelectDevActivity;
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
import java.util.List;

public class SceneCustomFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the scene and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "roomSceneInfo";

    /**
     * Scene being edited; refreshView, the save task and every launched activity read it, so it
     * must be set before initView runs.
     */
    private RoomSceneInfo mRoomSceneInfo;
    private ImageView     mIvAdd;
    private RecyclerView  mRvContent;
    private LinearLayout  mLlAdd;
    /**
     * The list object is never reassigned, only cleared and refilled, and each change is followed
     * by notifyDataSetChanged.
     */
    private List<DeviceSceneInfo> mDevSceneList = new ArrayList<>();
    private MyAdapter mAdapter;
    /**
     * Request code for every activity launched here; onActivityResult reloads the list whenever a
     * result with this code arrives.
     */
    public static final int SELECT_DEV = 112;
    private ClickTextView mBtDone;

    public SceneCustomFragment() {
    }

    /**
     * Use this factory rather than the empty constructor, because onCreate only finds the scene in
     * the arguments set here.
     */
    public static SceneCustomFragment newInstance(RoomSceneInfo roomSceneInfo) {
        SceneCustomFragment fragment = new SceneCustomFragment();
        Bundle              args     = new Bundle();
        args.putParcelable(ARG_PARAM1, roomSceneInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mRoomSceneInfo stays null, and the first refreshView call would then
        // fail on sceneId.
        if (getArguments() != null) {
            mRoomSceneInfo = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View     view     = inflater.inflate(R.layout.fragment_scene_content_custom, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mIvAdd = view.findViewById(R.id.iv_add);
        mRvContent = view.findViewById(R.id.rv_content);
        mLlAdd = view.findViewById(R.id.ll_add);
        mBtDone = view.findViewById(R.id.bt_done);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider is given the same list as the adapter, with a 5 dp spacing converted to
        // pixels by EConvertUtils.dip2px.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mDevSceneList, true, true,
        0, EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
        // The list is loaded before the branch below, so it is filled in both the editable and the
        // read-only mode.
        refreshView();
        // When StorageHelper.isPhoneB() returns true no listeners are attached: the done button is
        // disabled and greyed and both add controls are hidden.
        if (!StorageHelper.isPhoneB()) {
            mBtDone.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // A non-empty list means saving replaces existing entries, so the user
                    // confirms first; an empty list saves without asking.
                    if (!mDevSceneList.isEmpty()) {
                        EAlertUtils.showSimpleCancelDialog(getString(R.string.scene_current_cover),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SaveRoomSceneTask saveRoomSceneTask = new SaveRoomSceneTask();
                                saveRoomSceneTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                            }
                        });
                    } else {
                        SaveRoomSceneTask saveRoomSceneTask = new SaveRoomSceneTask();
                        saveRoomSceneTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                }
            });
            // Both add controls open the same picker; refreshView keeps only one of them visible
            // at a time.
            mLlAdd.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    gotoSelectDevActivity();
                }
            });

            mIvAdd.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    gotoSelectDevActivity();
                }
            });
            // Opens the editor that matches the device type, passing the device, the scene and the
            // tapped entry.
            mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, int viewType) {
                    DeviceSceneInfo item = mAdapter.getItem(position);
                    DeviceInfo injectDev = BLEControlHelper.getInstance().getDevById(item.did);
                    // An entry whose did has no device in BLEControlHelper opens nothing.
                    if (injectDev == null) {
                        return;
                    }
                    // The checks run in order and the first match wins; a type that matches no
                    // branch opens no editor.
                    if (BLEControlHelper.isLight(injectDev.getType())) {
                        EActivityStartHelper.build(getActivity(), SceneContentLightActivity.class)
                                .withParcelable("FLAG_DATA", injectDev)
                                .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                                .withParcelable("FLAG_PANEL_BTN", item)
                                .navigation(SELECT_DEV);
                    } else if (BLEFastconHelper.isSocket(injectDev.getType())
                            || BLEControlHelper.isRelayPanel(injectDev.getType())) {
                        EActivityStartHelper.build(getActivity(), SceneContentRelayPanelActivity.class)
                                .withParcelable("FLAG_DATA", injectDev)
                                .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                                .withParcelable("FLAG_PANEL_BTN", item)
                                .navigation(SELECT_DEV);
                    } else if (BLEControlHelper.isCurtain(injectDev.getType())) {
                        EActivityStartHelper.build(getActivity(), SceneContentCurtainActivity.class)
                                .withParcelable("FLAG_DATA", injectDev)
                                .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                                .withParcelable("FLAG_PANEL_BTN", item)
                                .navigation(SELECT_DEV);
                    } else if (injectDev.getType() == 43756) {
                        EActivityStartHelper.build(getActivity(), SceneContentAcActivity.class)
                                .withParcelable("FLAG_DATA", injectDev)
                                .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                                .withParcelable("FLAG_PANEL_BTN", item)
                                .navigation(SELECT_DEV);
                    } else if (injectDev.getType() == 44049) {
                        EActivityStartHelper.build(getActivity(), SceneContentFanActivity.class)
                                .withParcelable("FLAG_DATA", injectDev)
                                .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                                .withParcelable("FLAG_PANEL_BTN", item)
                                .navigation(SELECT_DEV);
                    }
                }
            });
        } else {
            mBtDone.setEnabled(false);
            mBtDone.setBackgroundResource(R.drawable.shape_btn_stroke_gray_11dp);
            mBtDone.setTextColor(getResources().getColor(R.color.text_music_gray));
            mLlAdd.setVisibility(View.GONE);
            mIvAdd.setVisibility(View.GONE);
        }
    }

    /**
     * The dids already in the list are sent along so the picker knows which devices the scene
     * already holds.
     */
    private void gotoSelectDevActivity() {
        ArrayList<String>     didList       = new ArrayList<>();
        for (DeviceSceneInfo deviceSceneInfo : mDevSceneList) {
            didList.add(deviceSceneInfo.did);
        }
        EActivityStartHelper.build(getActivity(), SceneSelectDevActivity.class)
                .withBoolean("FLAG_IS_PANEL", false)
                .withStringArray("FLAG_SELECTED_DID_LIST", didList)
                .withParcelable("FLAG_DATA", mRoomSceneInfo)
                .navigation(SELECT_DEV);
    }

    private void refreshView() {
        // Fills mDevSceneList with the entries stored for this scene.
        StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, mDevSceneList, false);
        // Entries are synthesized only for scenes whose type is 3, and they are added to the list
        // without being written to storage here.
        if (mRoomSceneInfo.type == 3) {
            // Lights in the room that support a default scene are listed even without a stored entry
            for (DeviceInfo device : StorageHelper.devQueryByRoom(mRoomSceneInfo.roomId)) {
                // isContain skips a light that already has a stored entry, so a device never shows
                // up twice.
                if (BLEControlHelper.isLight(device.getType()) && device.supportDefaultScene()
                    && !isContain(mDevSceneList, device.did)) {
                    DeviceSceneInfo deviceSceneInfo = new DeviceSceneInfo();
                    // The rowId comes from the list position, not from storage: with 2 entries
                    // loaded, the first added light gets rowId 3 and the next one 4.
                    deviceSceneInfo.key = 0;
                    deviceSceneInfo.sceneId = mRoomSceneInfo.sceneId;
                    deviceSceneInfo.command = "default";
                    deviceSceneInfo.did = device.did;
                    deviceSceneInfo.rowId = mDevSceneList.size() + 1;
                    mDevSceneList.add(deviceSceneInfo);
                }
            }
        }
        // An empty list shows the large add panel and hides both the list and the small add icon;
        // a non-empty list reverses all three.
        if (mDevSceneList.isEmpty()) {
            mLlAdd.setVisibility(View.VISIBLE);
            mIvAdd.setVisibility(View.GONE);
            mRvContent.setVisibility(View.GONE);
        } else {
            mLlAdd.setVisibility(View.GONE);
            mIvAdd.setVisibility(View.VISIBLE);
            mRvContent.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that compares dids ignoring case, so "AB12" matches "ab12".
     */
    private boolean isContain(List<DeviceSceneInfo> devices, String did) {
        for (DeviceSceneInfo device : devices) {
            if (device.did.equalsIgnoreCase(did)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so returning from an editor or the picker reloads the
        // list even after a cancel.
        if (requestCode == SELECT_DEV) {
            mDevSceneList.clear();
            StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, mDevSceneList, false);
            refreshView();
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<DeviceSceneInfo> {

        public MyAdapter() {
            // The adapter renders the fragment's list using the item_scene_dev row layout.
            super(mDevSceneList, R.layout.item_scene_dev);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder baseViewHolder, int position) {
            super.onBindViewHolder(baseViewHolder, position);
            DeviceSceneInfo item = getItem(position);
            DeviceInfo      dev  = BLEControlHelper.getInstance().getDevById(item.did);
            // Rows whose did has no device in BLEControlHelper get no icon, name or state set
            // here.
            if (dev != null) {
                baseViewHolder.setTextViewDrawable(R.id.tv_name, dev.parseIcon(), 0, 0, 0);
                baseViewHolder.setText(R.id.tv_name, dev.name);
                // The state text is derived from the device type and the entry's command string,
                // such as "default" or "current".
                baseViewHolder.setText(R.id.tv_state, BLEControlHelper.parseDesc(dev.getType(), getItem
                (position).command));
            }
        }
    }

    /**
     * Rewrites the scene off the UI thread: the progress dialog is shown first, storage and the
     * device command run in the background, and the list is reloaded afterwards.
     */
    class SaveRoomSceneTask extends AsyncTask<Void, Void, Boolean> {

        private BLProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is bound to the activity present when the task starts.
            mProgressDialog = BLProgressDialog.createDialog(getActivity());
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Every stored entry of this scene is removed from storage by rowId before the room's
            // current state is captured again as this scene.
            List<DeviceSceneInfo> storedList = new ArrayList<>();
            // Entries are collected into a separate list first and only then deleted one by one.
            StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, storedList, false);
            for (DeviceSceneInfo deviceSceneInfo : storedList) {
                StorageHelper.deleteDevSceneById(deviceSceneInfo.rowId);
            }
            for (int i = 0; i < 1; i++) {
                // The scene command is sent with an empty payload; if it fails the task returns
                // false after the old entries have already been deleted, and no new ones are
                // written.
                if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(0,
                        mRoomSceneInfo.sceneId, new byte[0])) {
                    return false;
                }
                for (DeviceInfo device : StorageHelper.devQueryByRoomSceneExecutable(mRoomSceneInfo.roomId)) {
                    // Only devices that support room scene mode get an entry, stored with the
                    // command "current" and -1 as the last argument.
                    if (device.supportRoomSceneMode()) {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, device.did, "current", -1));
                    }
                }
                // Waits up to 2 seconds (20 steps of 100 ms) before reporting done, stopping early
                // once the activity is gone or destroyed.
                for (int j = 0; j < 20; j++) {
                    SystemClock.sleep(100);
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        break;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // When the activity is gone, the result is dropped without touching any view.
            if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            }
            // This runs on the UI thread and clears the list. refreshView then reloads the
            // entries from storage.
            mProgressDialog.dismiss();
            mDevSceneList.clear();
            mAdapter.notifyDataSetChanged();
            refreshView();
            // On failure the dialog is dismissed and the list reloaded, but no message is shown.
            if (success) {
                EToastUtils.showSuccess();
            }
        }
    }
}
