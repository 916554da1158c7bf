/*
 * Builds a new linkage rule with a default name and the current room, stores it in the shared
 * cache as the rule being edited, and opens the condition selection page. A background task
 * creates the object while a progress dialog is shown. Its completion callback then dismisses the
 * dialog, sets the cache state and navigates, in that order.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.helper;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.activity.IftttSelectConditionActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EDateUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;

public class NewIftttHelper {
    public static void createAndGoNext(Activity activity) {
        // Runs on the application's shared executor instead of AsyncTask's default serial one.
        new CreateIftttTask(activity).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    private static class CreateIftttTask extends AsyncTask<Void, Void, IftttInfo> {

        private BLProgressDialog progressDialog;

        private Activity activity;

        public CreateIftttTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here because onPreExecute runs on the UI thread before doInBackground
            // starts.
            progressDialog = BLProgressDialog.createDialog(activity);
            progressDialog.show();
        }

        @Override
        protected IftttInfo doInBackground(Void... params) {
            IftttInfo iftttInfo = new IftttInfo();
            // The default name takes the current time in the pattern mmss, so rules created at
            // different times usually get different names.
            iftttInfo.name = EAppUtils.getString(R.string.linkage_common_name, EDateUtils.getCurrentDate("mmss"));
            iftttInfo.roomId = RoomCacheHelper.getRoomId();
            return iftttInfo;
        }

        @Override
        protected void onPostExecute(IftttInfo iftttInfo) {
            super.onPostExecute(iftttInfo);

            if (activity != null) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Both cache values are set before navigation, so they are already in place when
                // the next page opens.
                BLIftttCacheHelper.sNeedAutoGotoConditionPage = true;

                BLIftttCacheHelper.setCurEditIftttInfo(iftttInfo);

                //进入添加联动条件界面
                EActivityStartHelper.build(activity, IftttSelectConditionActivity.class)
                        .withInt("FLAG_TYPE", 0)
                        .navigation();
            }
        }
    }
}
