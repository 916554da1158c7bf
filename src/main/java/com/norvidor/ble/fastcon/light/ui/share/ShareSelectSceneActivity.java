/*
 * Second share step: lists the scenes of the room passed in FLAG_ROOM_ID with selection marks and
 * runs ShareTask when Done is tapped. In the background the task saves the exported pad and binds
 * each picked scene to a pad key (only in UdpShareHelper's export mode), then uploads the family
 * and builds the share string. Back on the UI thread it sends auth through UdpShareHelper and
 * sends the string only once auth succeeds. UDP answers arrive on the helper's receive thread, so
 * UI work is posted with runOnUiThread. Success closes the share screens, and a refused auth shows
 * a failure dialog that leads home.
 */
package com.norvidor.ble.fastcon.light.ui.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeShareDevActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Share flow, step 2: scenes of the chosen room (FLAG_ROOM_ID). A pad joining the family is
 * saved and gets the picked scenes on its keys in order; then the family is uploaded and the
 * share link handed to the found device (auth first), as the share screen does.
 */
public class ShareSelectSceneActivity extends ETitleActivity {

    public static final String FLAG_ROOM_ID = "FLAG_ROOM_ID";

    private final List<RoomSceneInfo> mSceneList = new ArrayList<>();
    private MyAdapter mAdapter;
    private BLProgressDialog mProgressDialog;

    @Override
    protected int provideLayout() {
        return R.layout.activity_share_select_scene;
    }

    @Override
    protected void initData() {
        setTitle(R.string.scene_type_custom);
        // A missing extra gives room id 0, the id step 1 never offers.
        StorageHelper.queryRoomSceneByRoomId(getIntent().getIntExtra(FLAG_ROOM_ID, 0), mSceneList);
    }

    @Override
    protected void initView() {
        RecyclerView rvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        mAdapter.setAutoSelect(true);
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        rvContent.setAdapter(mAdapter);
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
    }

    @Override
    protected void setListener() {
        setRightOnClickListener(R.string.common_done, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The task runs on the app's FULL_TASK_EXECUTOR, not AsyncTask's default serial
                // executor.
                new ShareTask(mAdapter.getSelection()).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
    }

    /**
     * Runs on the UI thread. The dialog's button returns to MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which drops the share screens stacked above it.
     */
    private void fail() {
        mProgressDialog.dismiss();
        EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.share_fail), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EActivityStartHelper.build(mActivity, MainActivity.class).addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
            }
        });
    }

    class ShareTask extends AsyncTask<Void, Void, String> {
        private final List<RoomSceneInfo> mScenes;

        ShareTask(List<RoomSceneInfo> scenes) {
            // Copies the selection at the moment Done is tapped, so later taps on the list cannot
            // change the scenes the background work uses.
            mScenes = new ArrayList<>(scenes);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show(getString(R.string.common_synchronizing));
        }

        @Override
        protected String doInBackground(Void... voids) {
            // In export mode the pad is first stored as a device of this family, then scene i goes
            // to key i in selection order; picking A, B, C binds them to keys 0, 1, 2.
            DeviceInfo pad = UdpShareHelper.getInstance().getExportedDev();
            if (UdpShareHelper.getInstance().isExported() && pad != null) {
                StorageHelper.devCreateOrUpdate(pad);
                for (int key = 0; key < mScenes.size(); key++) {
                    BLSBleLight.roomSceneAddWithPannelAddr(pad.addr, key, mScenes.get(key).sceneId);
                }
            }
            // The upload comes after the pad and its keys are stored and before the share string
            // is generated, so the uploaded family already holds them.
            DataUploadHelper.getInstance().uploadToCloud();
            return CloudShareHelper.genQrString(StorageHelper.readGatewayDidToken(), true);
        }

        @Override
        protected void onPostExecute(final String url) {
            // onPostExecute runs on the UI thread, but onAuth and onShareSuccessRes are called
            // from UdpShareHelper's receive thread, hence the runOnUiThread posts below.
            UdpShareHelper.getInstance().sendAuth(new UdpShareHelper.AuthCallback() {
                @Override
                public void onAuth(boolean success) {
                    // Clears the auth callback before acting, so handle ignores a repeated auth
                    // answer that arrives later.
                    UdpShareHelper.getInstance().setAuthCallback(null);
                    if (!success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fail();
                            }
                        });
                        return;
                    }
                    UdpShareHelper.getInstance().sendShareDataUrl(url, new UdpShareHelper.ShareUrlCallback() {
                        @Override
                        public void onShareSuccessRes() {
                            // Tears down the whole exchange: both callbacks, the socket and its
                            // thread (which also cancels the timeout), and the resend timer.
                            UdpShareHelper.getInstance().setShareFailCallback(null);
                            UdpShareHelper.getInstance().setShareUrlCallback(null);
                            UdpShareHelper.getInstance().stopReceiveThread();
                            UdpShareHelper.getInstance().stopSendTimer();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.toastShow(getString(R.string.share_sync_success), R.mipmap.icon_success, new SimpleCallback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean isTimeout) {
                                            // Once the success toast ends, every open share-flow
                                            // screen is finished, including MeShareDevActivity.
                                            for (Activity activity : EAppUtils.getActivityList()) {
                                                if (activity instanceof ShareSelectLocationActivity
                                                        || activity instanceof ShareSelectSceneActivity
                                                        || activity instanceof MeShareDevActivity) {
                                                    activity.finish();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<RoomSceneInfo> {
        MyAdapter() {
            super(mSceneList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            // The second text view shows a mark only on selected rows; the empty string clears it
            // when a recycled row is not selected.
            holder.setText(R.id.tv_state, isSelected(position) ? "\u2713" : "");
        }
    }
}
