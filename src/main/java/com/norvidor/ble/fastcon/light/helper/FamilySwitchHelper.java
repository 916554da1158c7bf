/*
 * Switches the active family on a background executor while a progress dialog is shown. The task
 * opens the dialog on the UI thread in onPreExecute, then in doInBackground asks MrLoginHelper to
 * log out. Only from that logout callback is the database switched to the chosen family, an
 * EventFamilyChanged posted and the dialog dismissed. The background step returns as soon as
 * logoutMr returns, so onPostExecute does no completion work.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrLoginHelper;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFamilyChanged;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;

import org.greenrobot.eventbus.EventBus;

public class FamilySwitchHelper {

    public static void switchFamily(Activity activity, FamilyBean family) {
        // Only the first FamilyBean passed to the task is used.
        new SwitchFamilyTask(activity).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR, family);
    }

    private static class SwitchFamilyTask extends AsyncTask<FamilyBean, Void, Void> {

        private Activity activity;
        private BLProgressDialog progressDialog;

        public SwitchFamilyTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = BLProgressDialog.createDialog(activity);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(FamilyBean... families) {
            // The switch runs inside the callback, so it follows the logout report whatever
            // Integer it carries; it runs on whichever thread logoutMr invokes the callback from.
            MrLoginHelper.getInstance().logoutMr(new SimpleCallback<Integer>() {
                @Override
                public boolean onCallback(Integer value) {
                    EDBHelperManger.getInstance().switchDatabaseSilent(families[0]);
                    EventBus.getDefault().post(new EventFamilyChanged(null, true));

                    // onPreExecute runs before doInBackground, so the dialog has been created by
                    // the time logout can report back.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    return false;
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
