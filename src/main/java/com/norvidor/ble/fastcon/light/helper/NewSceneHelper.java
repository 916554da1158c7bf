/*
 * Creates a new custom room scene off the UI thread and opens its detail screen.
 * createSceneAndGoNext runs CreateSceneTask on the application's FULL_TASK_EXECUTOR, and a
 * progress dialog is shown first. The background step names the scene, reserves a scene id from
 * BLSBleLight, saves the scene through StorageHelper and registers it with the SDK. The UI step
 * then either reports that scenes are full or navigates to SceneDetailActivity. getDefaultName
 * labels preset scenes by the low byte of their id.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.scene.SceneDetailActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;

import java.util.ArrayList;

public class NewSceneHelper {


    public static void createSceneAndGoNext(Activity activity) {
        new CreateSceneTask(activity).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    /**
     * Holds the activity used for the dialog and for navigation; the dialog is created in
     * onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    private static class CreateSceneTask extends AsyncTask<Void,Void,RoomSceneInfo>{

        private Activity activity;
        private BLProgressDialog progressDialog;

        public CreateSceneTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = BLProgressDialog.createDialog(activity);
            progressDialog.show();
        }

        @Override
        protected RoomSceneInfo doInBackground(Void... voids) {
            RoomSceneInfo info = new RoomSceneInfo();
            ArrayList<RoomSceneInfo> sceneInfoList = new ArrayList<>();
            // The scene is created in the room returned by RoomCacheHelper.getSceneRoomInfo().
            int roomId = RoomCacheHelper.getSceneRoomInfo().getId();

            StorageHelper.queryRoomSceneByRoomId(roomId, sceneInfoList);

            int defaultNum = 0;
            String defaultSceneName =EAppUtils.getString(R.string.scene_default_custom);
            // The new number is one more than the largest integer found after the default custom
            // name in existing type 1 scenes; names whose remainder does not parse are ignored.
            // Example: with names default+"1" and default+"3" the new scene is default+"4"; with
            // none it is default+"1".
            for (RoomSceneInfo scene : sceneInfoList) {
                if (scene.type == 1 && !TextUtils.isEmpty(scene.name) && scene.name.contains(defaultSceneName)) {
                    try {
                        defaultNum = Math.max(defaultNum,Integer.parseInt(scene.name.trim().replace(defaultSceneName, "")));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            defaultNum = defaultNum + 1;
            info.name=defaultSceneName + defaultNum;
            info.type= 1;

            // A negative id means the SDK has no free scene id for this room; returning null makes
            // onPostExecute show the scene-full message.
            int usefulSceneId = BLSBleLight.generateOneRoomSceneIdWithRoomId(roomId);
            if (usefulSceneId < 0) {
                return null;
            }
            info.sceneId=usefulSceneId;
            info.orderInRoom= BLEControlHelper.appendSceneOrder(roomId);
            info.image = "icon_scene_custom";
            // Picks a background color index from 1 to 10 using the current time in milliseconds.
            info.backColor = (int)(System.currentTimeMillis()% 10+1);
            info.roomId=roomId;

            // The SDK is told about the scene only after the local save succeeds; a failed save
            // returns null without calling the SDK.
            boolean success = StorageHelper.updateRoomScene(info);
            if(success){
                BLSBleLight.addRoomScene(SceneConvertHelper.app2Sdk(info));
                return info;
            }
            return null;
        }

        @Override
        protected void onPostExecute(RoomSceneInfo sceneInfo) {
            super.onPostExecute(sceneInfo);
            // With a null activity the method returns before dismissing the dialog or navigating.
            if(activity == null){
                return;
            }
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            // Null covers both a missing scene id and a failed save, and both cases show the
            // scene-full toast.
            if(sceneInfo == null){
                EToastUtils.show(R.string.device_scene_is_full);
            }else{
                EActivityStartHelper.build(activity, SceneDetailActivity.class).withParcelable(SceneDetailActivity.TAG_SCENE_INFO, sceneInfo).navigation();
            }
        }
    }

    /**
     * Only the low byte selects the preset: for example, sceneId 0x0203 gives 3, the bright
     * preset. Values 1 to 10 map to named presets, and any other low byte is shown as its number,
     * so 0x020B reads as the prefix plus 11.
     */
    public static String getDefaultName(int sceneId) {
        switch (sceneId & 0xFF) {
            case 1:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.common_all_on);
            case 2:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.common_all_off);
            case 3:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.scene_default_bright);
            case 4:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.scene_default_movie);
            case 5:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.scene_default_soft);
            case 6:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.scene_default_read);
            case 7:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.scene_default_name_sleep);
            case 8:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.scene_default_getup);
            case 9:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.scene_default_dinner);
            case 10:
                return EAppUtils.getString(R.string.scene_type_default) + ": " + EAppUtils.getString(R.string.scene_default_romance);
        }
        return EAppUtils.getString(R.string.scene_type_default) + ": " + (sceneId & 0xFF);
    }
}
