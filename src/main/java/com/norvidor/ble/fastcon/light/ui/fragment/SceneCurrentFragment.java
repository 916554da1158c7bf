/*
 * Shows a done button that stores the current device state as a scene, using the RoomSceneInfo
 * supplied through newInstance. onCreate reads that object back from the arguments bundle, and
 * each tap on the button starts a SaveRoomSceneTask on EBaseApplication.FULL_TASK_EXECUTOR. The
 * task shows a progress dialog, sends one BLE create-or-update command for the scene id, waits up
 * to two seconds, then dismisses the dialog and shows a success toast only when it returns true.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class SceneCurrentFragment extends Fragment {
    private static final String ARG_PARAM1 = "roomSceneInfo";
    private String mParam1;
    private String mParam2;

    private ClickTextView     mBtDone;

    /**
     * Stays null unless the fragment was created through newInstance, and the task dereferences
     * it, so newInstance is the required way to build this fragment.
     */
    private RoomSceneInfo mRoomSceneInfo;

    public SceneCurrentFragment() {
        // Required empty public constructor
    }

    public static SceneCurrentFragment newInstance(RoomSceneInfo param1) {
        SceneCurrentFragment fragment = new SceneCurrentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRoomSceneInfo = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_content_current_dev, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBtDone = (ClickTextView) view.findViewById(R.id.bt_done);
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View clickedView) {
                // A new task is started on every accepted tap; each shows its own progress dialog.
                new SaveRoomSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
    }



    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, so the dialog
     * is created before the BLE work and dismissed after it.
     */
    class SaveRoomSceneTask extends AsyncTask<Void, Void, Boolean> {

        private BLProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(getActivity());
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The loop body runs exactly once, for i equal to 0; the command uses 0 as its first
            // argument and an empty byte payload.
            for (int i = 0; i < 1; i++){
                boolean b = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(0, mRoomSceneInfo.sceneId, new byte[0]);
                if (!b) {
                    return false;
                }
                // After a successful send the task waits up to 20 × 100 ms = 2 s, checking every
                // 100 ms whether the activity is gone and then returning true early.
                for (int k = 0; k < 20; k++){
                    SystemClock.sleep(100);
                    if (getActivity() == null || getActivity().isDestroyed()){
                        return true;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone, so there is nothing left to dismiss.
            }
            // A false result, from a failed send, dismisses the dialog with no message; only true
            // shows the success toast.
            if (aBoolean){
                EToastUtils.showSuccess();
            }
        }
    }
}
