/*
 * For a scene of type 3, checks whether the devices that would run it support it, and offers a
 * screen listing those that do not, once per setting of a stored flag. check clears the flag and
 * starts a CheckTask. The task shows a progress dialog, then sorts the room's devices into two
 * lists on a background executor. Back on the main thread it hides the dialog and, if either list
 * has entries, shows a dialog whose confirm button opens SceneDefaultNotSupportActivity with the
 * scene and both lists.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.scene.SceneDefaultNotSupportActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DefaultSceneSupportCheckHelper {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DefaultSceneSupportCheckHelper instance;

    private DefaultSceneSupportCheckHelper() {
    }


    public static final DefaultSceneSupportCheckHelper getInstance() {
        if (instance == null) {
            synchronized (DefaultSceneSupportCheckHelper.class) {
                if (instance == null) {
                    instance = new DefaultSceneSupportCheckHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The flag is kept through StorageHelper rather than in this object.
     */
    public void setIsNeedShowSceneDialog(boolean isShow) {
        StorageHelper.saveShowDefaultSceneNotSupportFlag(isShow);
    }

    public boolean isNeedShowSceneDialog() {
        return StorageHelper.readShowDefaultSceneNotSupportFlag();
    }


    private RoomSceneInfo mSceneInfo;
    private int mRoomId;


    /**
     * Does nothing when StorageHelper.isPhoneB() is true, when the stored flag is off, or when the
     * scene type is not 3. Otherwise the flag is cleared before the task starts, so later calls
     * return early until something sets the flag again.
     */
    public void check(int roomId, RoomSceneInfo sceneInfo) {

        if (StorageHelper.isPhoneB()) {
            return;
        }

        if (!StorageHelper.readShowDefaultSceneNotSupportFlag()) {
            return;
        }

        if (sceneInfo.type != 3) {
            return;
        }

        setIsNeedShowSceneDialog(false);

        // Each task takes its own copy of these fields when it is created.
        mRoomId = roomId;
        mSceneInfo = sceneInfo;

        CheckTask checkTask = new CheckTask();
        checkTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }


    private class CheckTask extends AsyncTask<Void, Void, Void> {

        private final int mRoomId = DefaultSceneSupportCheckHelper.this.mRoomId;
        private final RoomSceneInfo mSceneInfo = DefaultSceneSupportCheckHelper.this.mSceneInfo;
        ArrayList<DeviceInfo> notSupportSceneList = new ArrayList<>();
        ArrayList<DeviceInfo> notSupportDefaultList = new ArrayList<>();
        BLProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = BLProgressDialog.createDialog(EAppUtils.getTopActivityOrApp());
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            setIsNeedShowSceneDialog(false);

            List<DeviceInfo> devList = new ArrayList<>();

            // Room id 0 selects every device returned by devQueryAllNorGateway; any other id
            // selects that room's devices from devQueryByRoomSceneExecutable.
            if (mRoomId == 0) {
                StorageHelper.devQueryAllNorGateway(devList);
            } else {
                StorageHelper.devQueryByRoomSceneExecutable(mRoomId, devList);
            }

            ArrayList<DeviceSceneInfo> devScenes = new ArrayList<>();
            // These are the scene's per-device records; a device with a record here is not flagged
            // for lacking default-scene support.
            StorageHelper.queryDevScene(mSceneInfo.sceneId, devScenes, false);


            // Toggle and sync-bind-panel types are skipped. A device without room scene mode goes
            // only into notSupportSceneList. A device with it but without default-scene support
            // goes into notSupportDefaultList, unless it has its own scene record.
            for (DeviceInfo dev : devList) {

                if (BLEControlHelper.isToggleDevType(dev.getType())) {
                    continue;
                }

                if (BLEControlHelper.isSyncBindPanel(dev.getType())) {
                    continue;
                }

                if (!dev.supportRoomSceneMode()) {
                    notSupportSceneList.add(dev);
                    continue;
                }

                if (!dev.supportDefaultScene()) {
                    if (!isContain(devScenes, dev.did)) {
                        notSupportDefaultList.add(dev);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // No dialog appears when every device passed; the flag stays cleared either way.
            if (notSupportSceneList.isEmpty() && notSupportDefaultList.isEmpty()) {
                return;
            }

            EAlertUtils.showSimpleCancelDialog(
                    EAppUtils.getString(R.string.alert_title_default_scene_check),
                    EAppUtils.getString(R.string.alert_tip_default_scene_check),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EActivityStartHelper.build(EAppUtils.getTopActivity(), SceneDefaultNotSupportActivity.class)
                                    .withParcelable("TAG_SCENE", mSceneInfo)
                                    .withParcelableArrayList("TAG_NOT_SUPPORT_DEFAULT", notSupportDefaultList)
                                    .withParcelableArrayList("TAG_NOT_SUPPORT_SCENE", notSupportSceneList)
                                    .navigation();
                        }
                    });

        }


        /**
         * Compares device ids ignoring case, so "AB12" matches "ab12"; an empty list gives false.
         */
        private boolean isContain(ArrayList<DeviceSceneInfo> devScenes, String did) {

            for (DeviceSceneInfo devScene : devScenes) {
                if (devScene.did.equalsIgnoreCase(did)) {
                    return true;
                }
            }

            return false;
        }
    }


}
