/*
 * Shows a device's current firmware version mask next to the newest version from the cloud, and
 * lets the user download that firmware before moving on to the update screen. Both cloud calls run
 * as AsyncTasks on the application's shared executor and show a progress dialog while they work. A
 * successful version query stores its result in mDevOtaVersion, reveals the update controls and
 * fills in the changelog. The download task reads mDevOtaVersion, which only a successful query
 * sets, so a query has to succeed before a download is started. When the download succeeds, the
 * same DeviceInfo is passed on to DevOtaUpdateActivity.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.dev.ota.helper.DevOtaCloudHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class DevOtaVersionActivity extends ETitleActivity {

    /**
     * Intent extra key for the parcelable DeviceInfo, used both when this screen receives it and
     * when it is forwarded to the update screen.
     */
    public static final String FLAG_DATA = "FLAG_DATA";

    private LinearLayout mLlVerCurrent;
    private TextView     mTvVerCurrent;
    private LinearLayout mLlVerServer;
    private TextView     mTvVerServer;

    private RelativeLayout mRlOta;
    private TextView       mTvVersion;
    private ClickTextView  mTvUpdate;

    private DeviceInfo                       mDevInfo;
    /**
     * Last successful server version result; it stays null until a query succeeds.
     */
    private DevOtaCloudHelper.OtaVersionResult mDevOtaVersion;

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        // Without a device there is nothing to query, so the screen closes; the view setup reads
        // mDevInfo directly.
        if (null == mDevInfo) {
            finish();
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_ota_version;
    }

    @Override
    protected void initView() {
        setTitle(R.string.ota_server_version);
        mLlVerCurrent = (LinearLayout) findViewById(R.id.ll_ver_current);
        mTvVerCurrent = (TextView) findViewById(R.id.tv_ver_current);
        mLlVerServer = (LinearLayout) findViewById(R.id.ll_ver_server);
        mTvVerServer = (TextView) findViewById(R.id.tv_ver_server);
        mRlOta = (RelativeLayout) findViewById(R.id.rl_ota);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
        mTvUpdate = (ClickTextView) findViewById(R.id.tv_update);
        // The current version is shown as String.valueOf of the version mask, before the server
        // query starts.
        mTvVerCurrent.setText(String.valueOf(mDevInfo.getVersionMask()));
        queryServerVersion();
    }

    @Override
    protected void setListener() {
        // Tapping the server-version row runs the query again, for example to retry after a
        // failure.
        mLlVerServer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                queryServerVersion();
            }
        });

        mTvUpdate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                downloadFirmware();
            }
        });
    }

    private void queryServerVersion() {
        new QueryServerVersionTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    private void downloadFirmware() {
        new DownloadFirmwareTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    class DownloadFirmwareTask extends AsyncTask<Void, Void, BaseResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            // Downloads the OTA zip described by the last query's data, for this device's hardware
            // code.
            return DevOtaCloudHelper.downloadOtaZip(mDevOtaVersion.data,mDevInfo.getHwCode());
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // On failure the dialog is simply dismissed and the user stays on this screen.
            if (BaseResult.isSuccess(result)) {
                EActivityStartHelper.build(mActivity, DevOtaUpdateActivity.class)
                        .withParcelable(FLAG_DATA, mDevInfo)
                        .navigation();
            }
        }


    }

    class QueryServerVersionTask extends AsyncTask<Void, Void, DevOtaCloudHelper.OtaVersionResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected DevOtaCloudHelper.OtaVersionResult doInBackground(Void... params) {
            // Waits 300 ms on the background thread before asking the cloud for the version.
            SystemClock.sleep(300);
            return DevOtaCloudHelper.getDevOtaVersion(mDevInfo);
        }

        @Override
        protected void onPostExecute(DevOtaCloudHelper.OtaVersionResult result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (BaseResult.isSuccess(result)) {
                // Kept so that a later tap on update knows which firmware to download.
                mDevOtaVersion = result;
                mTvVerServer.setText(result.data.version);
                // The OTA row and update button are made visible only on this success path.
                mRlOta.setVisibility(View.VISIBLE);
                mTvUpdate.setVisibility(View.VISIBLE);

                // Chinese changelog for the zh-cn language setting, English otherwise
                boolean isZh = "zh-cn".equalsIgnoreCase(StorageHelper.readLang());
                DevOtaCloudHelper.OtaVersionBean.ChangelogBean changelog = result.data.changelog;
                String log = isZh ? changelog.cn : changelog.en;
                mTvVersion.setText(log);
                // Puts the download icon in the top slot, above the changelog text, since the
                // arguments are start, top, end, bottom.
                mTvVersion.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_download, 0, 0);
            }
        }

    }
}
