/*
 * Builds share QR codes for the user's data, shows them in a banner carousel and, when exactly one
 * cloud share URL results, looks for a receiving device on the local network over UDP and pushes
 * that URL to it. Each onResume, refresh tap or permission change calls refreshQrCode, which runs
 * CreateQrImageTask; its background step picks the gateway path or the upload path from the stored
 * share time and falls back to locally generated codes if the upload fails. onPostExecute fills
 * mQrList for the banner and starts foundUpdTarget only for a single code with a non-empty
 * mCloudShareUrl. A found device then leads either to ShareSelectLocationActivity or to beginAuth,
 * which authenticates and sends the URL. The UdpShareHelper singleton holds callbacks that point
 * back into this activity, so onDestroy unregisters them and stops its thread and timer.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.ShareDataHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.scan.encoding.BLQrCodeUtils;
import com.norvidor.ble.fastcon.light.ui.share.BeanFoundRes;
import com.norvidor.ble.fastcon.light.ui.share.ShareSelectLocationActivity;
import com.norvidor.ble.fastcon.light.ui.share.ShareSelectSceneActivity;
import com.norvidor.ble.fastcon.light.ui.share.UdpShareHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.EBottomListAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MeShareDevActivity extends ETitleActivity {
    private LinearLayout    mRlContent;
    private TextView        mTvName;
    private TextView        mTvState;
    private LinearLayout    mLlQrBody;
    private TextView        mTvInviteSource;
    private TextView        mTvInviteHint;
    private ImageView       mIvQrcode;
    private TextView        mTvCreateQrcodeFailed;
    private ProgressBar     mPbCreatingQrcode;
    private ImageView       mIvRefresh;
    private TextView        mTvRefresh;
    private TextView        mTvValidTime;
    private Banner          mBanner;
    private LinearLayout    mLlRefresh;
    private LinearLayout    mRlTime;
    private TextView        mTvShareTime;
    private LinearLayout mRlCodeValidTime;
    private TextView     mTvCodeValidTime;
    
    /**
     * Written by CreateQrImageTask on a background executor thread and read on the UI thread and
     * in UDP callbacks, hence volatile. It is set to null when the cloud upload fails, and that
     * null stops onPostExecute from starting UDP discovery for the fallback codes.
     */
    private volatile   String        mCloudShareUrl;
    private ImageAdapter             mBannerAdapter;
    /**
     * Backing list handed to mBannerAdapter in initView. onPostExecute refills it in place with
     * clear and addAll, so the adapter keeps the same list reference and only needs
     * notifyDataSetChanged.
     */
    private List<Bitmap> mQrList            = new ArrayList<>();
    /**
     * False means the "control" choice (row 0 of the permission dialog) and true means "manage"
     * (row 1). The value is passed to CloudShareHelper.upload and ShareDataHelper.generate, so
     * changing it needs a new QR code.
     */
    private boolean      mSharePermAdmin    = false;
    /**
     * Created in initView. CreateQrImageTask and beginAuth call it without a null check, so
     * initView must run before either of them.
     */
    private BLProgressDialog mProgressDialog;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.me_share_device);
    }
    
    /**
     * Undoes what foundUpdTarget and initData set up on the shared UdpShareHelper singleton, so a
     * late reply or timeout cannot call back into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UdpShareHelper.getInstance().setDevFoundCallback(null);
        UdpShareHelper.getInstance().setShareFailCallback(null);
        UdpShareHelper.getInstance().stopReceiveThread();
        UdpShareHelper.getInstance().stopSendTimer();
    }
    
    /**
     * Registers one fail callback for the whole life of the screen. Timeout and failure both
     * dismiss the progress dialog, show an alert and, on confirm, open MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is already in the task the activities above it,
     * this one included, are finished.
     */
    @Override
    protected void initData() {
        UdpShareHelper.getInstance().setShareFailCallback(new UdpShareHelper.ShareFailCallback() {
            @Override
            public void onTimeout() {
                // Dialogs must be shown on the UI thread, so each callback body is posted with
                // runOnUiThread before it touches mProgressDialog or EAlertUtils.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.share_timeout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                EActivityStartHelper.build(mActivity, MainActivity.class)
                                        .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation();
                            }
                        });
                    }
                });
            }
            
            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.share_fail), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                EActivityStartHelper.build(mActivity, MainActivity.class)
                                        .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation();
                            }
                        });
                    }
                });
            }
        });
    }
    
    /**
     * Starts the receive thread, then sends a find request whose callback handles the first device
     * that answers. It is called only from onPostExecute when a single cloud QR code was made, so
     * mCloudShareUrl is set by the time beginAuth may use it.
     */
    private void foundUpdTarget() {
        UdpShareHelper.getInstance().startReceiveThread();
        UdpShareHelper.getInstance().sendFindDev(new UdpShareHelper.DevFoundCallback() {
            @Override
            public void onDevFound(final BeanFoundRes devFound) {
                // pid picks the path. "3" gives a three-way dialog (export as relay panel, sync
                // data only, cancel), "1" goes to beginAuth, and any other value, including null
                // or empty, goes to ShareSelectLocationActivity.
                String pid = devFound.pid;
                // The first answer ends discovery: the callback is cleared and the send timer
                // stopped, so later answers cannot open more dialogs.
                UdpShareHelper.getInstance().setDevFoundCallback(null);
                UdpShareHelper.getInstance().stopSendTimer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(pid) && pid.equals("3")) {
                            EAlertUtils.showSimpleTriDialog(null, getString(R.string.share_found_dev, devFound.name),
                                    getString(R.string.pad_export_as_relay_panel), getString(R.string.pad_export_only_sync_data),
                                    getString(R.string.common_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Export-as-relay choice. The target's mac and ip are
                                            // stored and exported is set to true. If a local
                                            // DeviceInfo already exists for the did derived from
                                            // the mac, it is reused as the exported device.
                                            // Otherwise a new one is built.
                                            UdpShareHelper.getInstance().setFoundDevMac(devFound.mac);
                                            UdpShareHelper.getInstance().setFoundDevIp(devFound.ip);
                                            UdpShareHelper.getInstance().setExported(true);
                                            DeviceInfo devInfo = StorageHelper.devQueryById(EAppUtils.mac2Did(devFound.mac));
                                            if (devInfo != null) {
                                                UdpShareHelper.getInstance().setExportedDev(devInfo);
                                                EActivityStartHelper.build(mActivity, ShareSelectLocationActivity.class)
                                                        .navigation();
                                            } else {
                                                DeviceInfo deviceInfo = new DeviceInfo();
                                                deviceInfo.setType(devFound.type);
                                                deviceInfo.did = EAppUtils.mac2Did(devFound.mac);
                                                // The mac is round-tripped through the did, so it is
                                                // stored in the form did2Mac produces rather than as
                                                // received.
                                                deviceInfo.mac = EAppUtils.did2Mac(deviceInfo.did);
                                                deviceInfo.name = BLEControlHelper.genDefaultName(deviceInfo);
                                                deviceInfo.version = devFound.version;
                                                // A result of zero or less means no address was
                                                // handed out. BLEControlHelper is re-initialised and
                                                // one more attempt is made before giving up.
                                                deviceInfo.addr = BLSBleLight.generateOneDeviceAddr(false);
                                                if (deviceInfo.addr <= 0) {
                                                    BLEControlHelper.getInstance().init();
                                                    deviceInfo.addr = BLSBleLight.generateOneDeviceAddr(false);
                                                }
                                                // Still no address after the retry: the user is told
                                                // the address space is full, and on confirm the
                                                // share goes on as sync-only, with exported reset to
                                                // false.
                                                if (deviceInfo.addr <= 0) {
                                                    EAlertUtils.showSimpleCancelDialog(getString(R.string.pad_export_addr_full),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(final DialogInterface dialog, final int which) {
                                                                    UdpShareHelper.getInstance().setExported(false);
                                                                    EActivityStartHelper.build(mActivity, ShareSelectLocationActivity.class)
                                                                            .navigation();
                                                                }
                                                            });
                                                } else {
                                                    UdpShareHelper.getInstance().setExportedDev(deviceInfo);
                                                    EActivityStartHelper.build(mActivity, ShareSelectLocationActivity.class)
                                                            .navigation();
                                                }
                                            }
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Sync-only choice: the target is recorded but
                                            // exported stays false, and location selection
                                            // follows.
                                            UdpShareHelper.getInstance().setFoundDevMac(devFound.mac);
                                            UdpShareHelper.getInstance().setFoundDevIp(devFound.ip);
                                            UdpShareHelper.getInstance().setExported(false);
                                            EActivityStartHelper.build(mActivity, ShareSelectLocationActivity.class)
                                                    .navigation();
                                        }
                                    },
                                    null);
                        } else {
                            // Non-"3" devices are announced by mac instead of name and get a
                            // single confirm dialog.
                            EAlertUtils.showSimpleCancelDialog(getString(R.string.share_found_dev, devFound.mac),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            UdpShareHelper.getInstance().setFoundDevMac(devFound.mac);
                                            UdpShareHelper.getInstance().setFoundDevIp(devFound.ip);
                                            // For pid "1" the URL is pushed straight from this
                                            // screen. Every other pid first goes through location
                                            // selection.
                                            if (!TextUtils.isEmpty(pid) && pid.equals("1")) {
                                                beginAuth();
                                            } else {
                                                EActivityStartHelper.build(mActivity, ShareSelectLocationActivity.class)
                                                        .navigation();
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Shows the auth progress, then asks the found device to authenticate. On failure it clears
     * the auth callback and shows the same fail-and-go-home alert as initData. On success it
     * switches the dialog to "synchronizing", clears the auth callback and sends mCloudShareUrl.
     * When the success response arrives, all UDP work is torn down and the share screens are
     * closed.
     */
    private void beginAuth() {
        mProgressDialog.show(getString(R.string.common_auth));
        UdpShareHelper.getInstance().sendAuth(new UdpShareHelper.AuthCallback() {
            @Override
            public void onAuth(final boolean success) {
                if (!success) {
                    UdpShareHelper.getInstance().setAuthCallback(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.share_fail), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    EActivityStartHelper.build(mActivity, MainActivity.class)
                                            .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            .navigation();
                                }
                            });
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.show(getString(R.string.common_synchronizing));
                    }
                });
                UdpShareHelper.getInstance().setAuthCallback(null);
                UdpShareHelper.getInstance()
                        .sendShareDataUrl(mCloudShareUrl, new UdpShareHelper.ShareUrlCallback() {
                            @Override
                            public void onShareSuccessRes() {
                                // The fail callback is cleared first, so a timeout firing after a
                                // successful response cannot show an error over the success toast.
                                UdpShareHelper.getInstance().setShareFailCallback(null);
                                UdpShareHelper.getInstance().setShareUrlCallback(null);
                                UdpShareHelper.getInstance().stopReceiveThread();
                                UdpShareHelper.getInstance().stopSendTimer();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Boolean passed to the toast callback is ignored. The
                                        // screens are closed whether or not the toast timed out.
                                        mProgressDialog.toastShow(getString(R.string.share_sync_success), R.mipmap.icon_success,
                                                new SimpleCallback<Boolean>() {
                                                    @Override
                                                    public void onCallback(final Boolean isTimeout) {
                                                        // After going back, every
                                                        // ShareSelectLocationActivity,
                                                        // ShareSelectSceneActivity and MeShareDevActivity in
                                                        // the app's activity list is finished, so the whole
                                                        // share flow closes whichever screens the user
                                                        // passed through.
                                                        MeShareDevActivity.this.back();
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
    
    /**
     * Binds the views, shows the stored user name as the inviter and creates the progress dialog
     * and banner adapter that the QR task later relies on.
     */
    @Override
    protected void initView() {
        mRlContent = findViewById(R.id.rl_content);
        mTvName = findViewById(R.id.tv_name);
        mTvState = findViewById(R.id.tv_state);
        mLlQrBody = findViewById(R.id.ll_qr_body);
        mTvInviteSource = findViewById(R.id.tv_invite_source);
        mTvInviteHint = findViewById(R.id.tv_invite_hint);
        mIvQrcode = findViewById(R.id.iv_qrcode);
        mTvCreateQrcodeFailed = findViewById(R.id.tv_create_qrcode_failed);
        mPbCreatingQrcode = findViewById(R.id.pb_creating_qrcode);
        mIvRefresh = findViewById(R.id.iv_refresh);
        mTvRefresh = findViewById(R.id.tv_refresh);
        mTvValidTime = findViewById(R.id.tv_valid_time);
        mBanner = findViewById(R.id.banner);
        mLlRefresh = findViewById(R.id.ll_refresh);
        mRlTime = findViewById(R.id.rl_time);
        mTvShareTime = findViewById(R.id.tv_share_time);
        mRlCodeValidTime = findViewById(R.id.rl_qr_valid_time);
        mTvCodeValidTime = findViewById(R.id.tv_qr_valid_time);
        mTvInviteSource.setText(getString(R.string.common_share_sharing_from, StorageHelper.readUserName()));
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        // The adapter wraps mQrList itself, not a copy, which is why onPostExecute refills that
        // list instead of replacing it.
        mBannerAdapter = new ImageAdapter(mQrList);
        mBanner.setAdapter(mBannerAdapter);
        mBanner.setIndicator(new CircleIndicator(mActivity));
        mBanner.setBannerGalleryEffect(30, 10);
    }
    
    /**
     * Starts a new CreateQrImageTask and refreshes the two time labels from storage. Stored times
     * use the form "days,hours,minutes": "2,3,15" is shown as 2 days, 3 h and 15 min with the
     * localised unit strings. An empty value is shown as forever, and a value with any other
     * number of parts leaves the label unchanged.
     */
    private void refreshQrCode() {
        mTvCreateQrcodeFailed.setVisibility(View.GONE);
        CreateQrImageTask task = new CreateQrImageTask();
        task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
        String timeStr = StorageHelper.readShareTime();
        // An empty share time shows "forever" here, and the same empty value makes
        // CreateQrImageTask take the gateway path.
        if (TextUtils.isEmpty(timeStr)) {
            mTvShareTime.setText(R.string.common_forever);
        } else {
            String[] timeList = timeStr.split(",");
            if (timeList.length == 3) {
                mTvShareTime.setText(
                        String.format("%s%s %s%s %s%s", timeList[0], getString(R.string.common_time_day), timeList[1],
                                getString(R.string.common_time_h), timeList[2], getString(R.string.common_time_min)));
            }
        }
        timeStr = StorageHelper.readCodeTime();
        if (TextUtils.isEmpty(timeStr)) {
            mTvCodeValidTime.setText(R.string.common_forever);
        } else {
            String[] timeList = timeStr.split(",");
            if (timeList.length == 3) {
                mTvCodeValidTime.setText(
                        String.format("%s%s %s%s %s%s", timeList[0], getString(R.string.common_time_day), timeList[1],
                                getString(R.string.common_time_h), timeList[2], getString(R.string.common_time_min)));
            }
        }
    }
    
    /**
     * Both time rows open MeShareDevTimeActivity: the code-valid row passes TAG_TYPE 1 and the
     * share-time row passes nothing. Returning from it triggers onResume, which rebuilds the code
     * with the new times.
     */
    @Override
    protected void setListener() {
        mRlTime.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(final View view) {
                EActivityStartHelper.build(mActivity, MeShareDevTimeActivity.class)
                        .navigation();
            }
        });
        mRlCodeValidTime.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(final View view) {
                EActivityStartHelper.build(mActivity, MeShareDevTimeActivity.class)
                        .withInt(MeShareDevTimeActivity.TAG_TYPE, 1)
                        .navigation();
            }
        });
        mLlRefresh.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(final View view) {
                refreshQrCode();
            }
        });
        // These starting labels match the default mSharePermAdmin of false, the "control"
        // permission.
        mTvName.setText(R.string.share_perm);
        mTvState.setText(R.string.share_perm_control);
        mRlContent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(final View view) {
                showPermDialog();
            }
        });
    }
    
    /**
     * Offers two permissions, with the current one preselected from mSharePermAdmin. "Manage"
     * hides both time rows and saves "0,0,15" for both the code time and the share time, which
     * CreateQrImageTask reads as 0*1440 + 0*60 + 15 = 15 minutes. "Control" shows the rows again
     * but keeps whatever times are stored. Either choice updates the label and regenerates the
     * code.
     */
    private void showPermDialog() {
        List<NameValueBean<String>> list = new ArrayList<>();
        list.add(new NameValueBean<>(getString(R.string.share_perm_control), getString(R.string.share_perm_control_tip)));
        list.add(new NameValueBean<>(getString(R.string.share_perm_manage), getString(R.string.share_perm_manage_tip)));
        EBottomListAlert.showAlert(mActivity, getString(R.string.family_tip_choose_perm), list, mSharePermAdmin ? 1 : 0,
                new EBaseRecyclerAdapter<NameValueBean<String>>(list, R.layout.item_single_text_simple) {
                    @Override
                    public void onItemClick(final int position, final int subPosition) {
                        super.onItemClick(position, subPosition);
                        if (position == 0) {
                            mSharePermAdmin = false;
                            mRlTime.setVisibility(View.VISIBLE);
                            mRlCodeValidTime.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            mSharePermAdmin = true;
                            mRlTime.setVisibility(View.GONE);
                            mRlCodeValidTime.setVisibility(View.GONE);
                            StorageHelper.saveCodeTime(
                                    String.format(Locale.ENGLISH, "%d,%d,%d", 0, 0, 15));
                            StorageHelper.saveShareTime(String.format(Locale.ENGLISH, "%d,%d,%d", 0, 0, 15));
                        }
                        mTvState.setText(getItem(position).name);
                        refreshQrCode();
                    }
                    
                    @Override
                    public void onBindViewHolder(final EBaseViewHolder holder, final int position) {
                        super.onBindViewHolder(holder, position);
                        holder.setText(R.id.tv_name, getItem(position).name);
                        holder.setTextStyle(R.id.tv_name, Typeface.BOLD);
                        holder.setText(R.id.tv_room, getItem(position).val);
                        // Only the selected row gets the check-mark drawable on its right. The
                        // other rows get 0, which means no drawable.
                        holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_select_right : 0, 0);
                    }
                });
    }
    
    /**
     * Regenerating on every resume picks up times changed in MeShareDevTimeActivity and refreshes
     * a code that may have expired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshQrCode();
    }
    
    @Override
    protected int provideLayout() {
        return R.layout.activity_me_share_dev;
    }
    
    /**
     * onPreExecute shows the placeholder image and the progress dialog on the UI thread.
     * doInBackground does the network and bitmap work, and onPostExecute shows the result or the
     * failure text. The bitmaps are sized to mIvQrcode's current width and height.
     */
    class CreateQrImageTask extends AsyncTask<Void, Void, List<Bitmap>> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIvQrcode.setImageResource(R.mipmap.qr_code_bg);
            mProgressDialog.show();
        }
        
        @Override
        protected List<Bitmap> doInBackground(final Void... voids) {
            // An empty share time selects the gateway path, where time is not used. Any non-empty
            // value selects the upload path. Example: "1,2,30" gives 1440 + 120 + 30 = 1590
            // minutes. A bad part stops the sum where it fails, so "1,x,5" leaves 1440. A value
            // without three parts keeps the default 15 but still uses the upload path.
            boolean isUseGateway = true;
            int time = 15;
            String timeStr = StorageHelper.readShareTime();
            if (!TextUtils.isEmpty(timeStr)) {
                String[] timeList = timeStr.split(",");
                if (timeList.length == 3) {
                    try {
                        time = Integer.parseInt(timeList[0]) * 24 * 60;
                        time += Integer.parseInt(timeList[1]) * 60;
                        time += Integer.parseInt(timeList[2]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                isUseGateway = false;
            }
            List<Bitmap> bitmapList = new ArrayList<>();
            if (isUseGateway) {
                // Gateway path: the data is uploaded first, then the stored gateway did/token is
                // turned into a QR string with the gateway flag set. That string becomes
                // mCloudShareUrl, and it is the value later pushed over UDP.
                DataUploadHelper.getInstance().uploadToCloud();
                CloudShareHelper.DidTokenBean bean = StorageHelper.readGatewayDidToken();
                mCloudShareUrl = CloudShareHelper.genQrString(bean, isUseGateway);
                Bitmap bitmap =
                        BLQrCodeUtils.qrCodeBitmap(mCloudShareUrl, mIvQrcode.getWidth(), mIvQrcode.getHeight(), null);
                if (bitmap != null) {
                    bitmapList.add(bitmap);
                }
            } else {
                // Upload path: status 0 means success, and the first entry of the returned data is
                // used to build the share URL.
                CloudShareHelper.UploadResult bean = CloudShareHelper.upload(mSharePermAdmin, isUseGateway, time);
                if (bean.status == 0) {
                    CloudShareHelper.DidTokenBean didTokenBean = bean.data.get(0);
                    mCloudShareUrl = CloudShareHelper.genQrString(didTokenBean, isUseGateway);
                    Bitmap bitmap =
                            BLQrCodeUtils.qrCodeBitmap(mCloudShareUrl, mIvQrcode.getWidth(), mIvQrcode.getHeight(), null);
                    if (bitmap != null) {
                        bitmapList.add(bitmap);
                    }
                } else {
                    // On upload failure no URL exists, so UDP discovery will not run. With 256
                    // devices or fewer, local codes are generated as a fallback, possibly several
                    // of them. Above that only an error toast is shown and the list stays empty.
                    mCloudShareUrl = null;
                    if (BLEControlHelper.getInstance().getDevList().size() <= 256) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EToastUtils.show(R.string.share_code_generated_error);
                            }
                        });
                        List<String> qrList = ShareDataHelper.generate(mSharePermAdmin);
                        for (String qr : qrList) {
                            Bitmap bitmap =
                                    BLQrCodeUtils.qrCodeBitmap(qr, mIvQrcode.getWidth(), mIvQrcode.getHeight(), null);
                            if (bitmap != null) {
                                bitmapList.add(bitmap);
                            } else {
                                // If any code fails to render, the whole set is dropped, so a
                                // partial set is never shown and onPostExecute shows the failure
                                // text instead.
                                bitmapList.clear();
                                break;
                            }
                        }
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EToastUtils.show(R.string.common_share_qrcode_generation_failed_tap_retry);
                            }
                        });
                    }
                }
            }
            return bitmapList;
        }
        
        @Override
        protected void onPostExecute(final List<Bitmap> bitmapList) {
            super.onPostExecute(bitmapList);
            mProgressDialog.dismiss();
            if (!bitmapList.isEmpty()) {
                if (bitmapList.size() != 1) {
                    mTvInviteHint.setText(R.string.common_share_multiple_device_reminders);
                } else {
                    if (!TextUtils.isEmpty(mCloudShareUrl)) {
                        foundUpdTarget();
                    }
                }
                mTvCreateQrcodeFailed.setVisibility(View.GONE);
                mBanner.setVisibility(View.VISIBLE);
                mQrList.clear();
                mQrList.addAll(bitmapList);
                mBannerAdapter.notifyDataSetChanged();
            } else {
                mBanner.setVisibility(View.GONE);
                mIvQrcode.setImageResource(R.mipmap.qr_code_bg);
                mTvCreateQrcodeFailed.setVisibility(View.VISIBLE);
                mTvCreateQrcodeFailed.setText(R.string.common_share_qrcode_generation_failed_tap_retry);
            }
        }
    }
    
    /**
     * Shows each QR bitmap as one banner page: an ImageView that fills the page and scales the
     * bitmap with FIT_CENTER.
     */
    public class ImageAdapter extends BannerAdapter<Bitmap, ImageAdapter.BannerViewHolder> {
        
        public ImageAdapter(final List<Bitmap> datas) {
            super(datas);
        }
        
        @Override
        public BannerViewHolder onCreateHolder(final ViewGroup parent, final int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new BannerViewHolder(imageView);
        }
        
        @Override
        public void onBindView(final BannerViewHolder holder, final Bitmap data, final int position, final int size) {
            holder.imageView.setImageBitmap(data);
        }
        
        /**
         * Keeps the page's ImageView so onBindView can set the bitmap without a lookup.
         */
        class BannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            
            public BannerViewHolder(@NonNull ImageView view) {
                super(view);
                this.imageView = view;
            }
        }
    }
}
