/*
 * Runs a camera scanner for barcodes and QR codes and acts on the decoded text. Each resume builds
 * a new CameraManager and decode format set. Once the SurfaceView surface exists, it opens the
 * camera and creates a CaptureActivityHandler, whose decoded results come back through
 * handleDecode. A picture picked from storage is decoded with BLQrCodeUtils and joins the same
 * path at onDealQR. That method sorts text into a family-share payload pulled through
 * CloudShareHelper, a smart-pad device saved through StorageHelper, or anything else handed to
 * ShareDataHelper. The fields hasSurface, handler and cameraManager are shared by the lifecycle
 * methods and surface callbacks, which must keep them in step.
 */
package com.norvidor.ble.fastcon.light.ui.scan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.bean.SmartPadBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.FamilyMemberHelper;
import com.norvidor.ble.fastcon.light.helper.ShareDataHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGotoDevPage;
import com.norvidor.ble.fastcon.light.ui.scan.camera.CameraManager;
import com.norvidor.ble.fastcon.light.ui.scan.encoding.BLQrCodeUtils;
import com.norvidor.ble.fastcon.light.ui.scan.pick.PictureSelectHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the camera, scans barcodes and QR codes, and handles the scanned content.
 */
@SuppressWarnings("deprecation")
public class CaptureBaseActivity extends ETitleActivity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureBaseActivity";

    /**
     * Replaced with a new instance on every resume and closed in onPause; the viewfinder and the
     * handler are rebound to each new instance.
     */
    private CameraManager cameraManager;
    /**
     * Null until initCamera creates it, and set back to null on each pause and resume;
     * restartPreviewAfterDelay and decodeOrStoreSavedBitmap check for null before posting to it.
     */
    private CaptureActivityHandler handler;
    /**
     * Holds a result that decodeOrStoreSavedBitmap could not send because no handler existed yet;
     * it is sent and cleared once a handler is present.
     */
    private Result savedResultToShow;
    private ViewfinderView mViewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed; doOnResume uses it to choose between
     * opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    private SurfaceView mScanInputView;
    private ImageView mIvPick;
    private Button mBtnBottomHint;
    private TextView mTvScanHint;

    /**
     * 选择图片帮助类
     */
    private PictureSelectHelper mPictureSelectHelper;

    /**
     * Set only after the user denies a permission request; because checkPerm shows dialogs only
     * while this is null, later permission checks show nothing once it exists.
     */
    private AlertDialog mTipDialog;
    private BLProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The back control is hidden here and shown again only when the viewfinder reports its
        // first completed draw.
        setBodyFullScreen();
        setLeftImg(R.mipmap.icon_white_back);
        setBackGone();
        initView();
    }

    @Override
    protected void initData() {
        // Starting with no surface makes the first resume register the SurfaceHolder callback
        // rather than open the camera directly.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);
        mPictureSelectHelper = new PictureSelectHelper(this);
    }

    @Override
    protected void initView() {
        mViewfinderView = findViewById(R.id.viewfinder_view);
        mScanInputView = findViewById(R.id.capture_view);
        mTvScanHint = findViewById(R.id.tv_scan_hint);
        mBtnBottomHint = findViewById(R.id.btn_input);
        mIvPick = findViewById(R.id.iv_pick);
    }

    @Override
    protected void setListener() {
        // Tapping the picture icon asks the helper to check read permission; a chosen picture then
        // arrives through onChoose below.
        mIvPick.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                mPictureSelectHelper.checkPicReadPermiss();
            }
        });

        mPictureSelectHelper.setOnPictureSelectedLister(new PictureSelectHelper.OnPictureSelectedLister() {
            @Override
            public void onChoose(String localMediaPath) {
                scanningImageQrInfo(localMediaPath);
            }
        });

        // The hint text and the bottom button sit below the scan frame, so they can only be placed
        // after the viewfinder has computed scannerEnd.
        mViewfinderView.setOnDrawListenr(new ViewfinderView.OnViewfinderDrawListenr() {
            @Override
            public void onDrawComplete(int top) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvScanHint.getLayoutParams();
                params.topMargin = getViewfinderView().scannerEnd;
                mTvScanHint.setLayoutParams(params);
                mTvScanHint.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mBtnBottomHint.getLayoutParams();
                // The button is placed 60 dp below the frame's end; for example, with scannerEnd
                // at 900 px on a 3x density screen, topMargin becomes 900 + 180 = 1080 px.
                params1.topMargin = getViewfinderView().scannerEnd + EConvertUtils.dip2px(CaptureBaseActivity.this, 60.0F);
                mBtnBottomHint.setLayoutParams(params1);
                mBtnBottomHint.setVisibility(View.VISIBLE);
                setBackVisible();
            }
        });
    }

    /**
     * Subclasses can override this; returning an empty string leaves the hint text from the layout
     * unchanged, because initHintView returns early.
     */
    protected String scanHintText() {
        return getString(R.string.common_device_scan_put_qrcode_in_suqare);
    }

    /**
     * Replaces the label of the bottom button below the scan frame.
     */
    protected void setScanHint2(String text) {
        mBtnBottomHint.setText(text);
    }

    protected Button getBottomHintView() {
        return mBtnBottomHint;
    }

    private void initHintView() {
        String text = scanHintText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mTvScanHint.setText(text);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_capture;
    }

    @Override
    protected void onResume() {
        super.onResume();
        doOnResume();
    }

    /**
     * Also reused to restart scanning from scratch after an unhandled or empty QR result. The old
     * handler is quit before its camera driver is closed, and then dropped, so initCamera builds a
     * fresh handler bound to the new CameraManager.
     */
    private void doOnResume() {
        if (handler != null) {
            handler.quitSynchronously();
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        // CameraManager is created on every resume
        cameraManager = new CameraManager(getApplication());

        mViewfinderView.setCameraManager(cameraManager);

        handler = null;

        // Locks the screen to its current orientation so rotation does not rebuild the activity
        // during a scan; any failure is ignored and scanning goes on unlocked.
        try {
            setRequestedOrientation(getCurrentOrientation());
        } catch (Exception e) {
        }

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        // The set is rebuilt on each resume and handed to the new CaptureActivityHandler in
        // initCamera; it combines 1D, QR, Data Matrix, Aztec and PDF417 formats.
        decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.AZTEC_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.PDF417_FORMATS);

        SurfaceHolder surfaceHolder = mScanInputView.getHolder();
        if (hasSurface) {
            // The surface still exists, so surfaceCreated() won't be called; init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }

        // Runs on each resume so a subclass's hint text is reapplied after the view is restored.
        initHintView();
    }

    /**
     * Get screen rotating orientation
     */
    private int getCurrentOrientation() {
        // Combines the configuration orientation with display rotation to tell normal from
        // reversed; for example, landscape at ROTATION_270 gives reverse landscape, and portrait
        // at ROTATION_90 gives reverse portrait.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        }
    }

    /**
     * Posts decode_failed to the current handler so its failure handling runs, letting a subclass
     * reject a result and keep scanning.
     */
    protected void scanQrCodeFailed() {
        handler.sendEmptyMessage(R.id.decode_failed);
    }

    @Override
    protected void onPause() {
        // The handler is quit before the camera driver closes, and it is nulled so that nothing
        // posts to it while paused.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }

        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        // If resume registered the callback and the surface never appeared, it is removed so that
        // a late surfaceCreated cannot open the camera while paused. When a surface exists, the
        // callback stays so that surfaceDestroyed can clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = mScanInputView;
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // Clears the share-data cache that ShareDataHelper kept while this screen was open, and
        // closes a progress dialog still showing from a cloud download.
        ShareDataHelper.clearShareCache();

        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * With no handler, the given result replaces any stored one. With a handler, a non-null result
     * replaces the stored one, and the stored result is sent as decode_succeeded and then cleared.
     * initCamera passes null, null, so it only sends a result stored earlier.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // Bitmap isn't used
        if (handler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, savedResultToShow);
                handler.sendMessage(message);
            }
            savedResultToShow = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            ELogUtils.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A barcode has been decoded; its content is handled when a bitmap comes with it.
     *
     * @param rawResult   The contents of the barcode.
     * @param bitmap      A greyscale bitmap of the camera data which was decoded.
     * @param scaleFactor amount by which thumbnail was scaled
     */
    public void handleDecode(Result rawResult, Bitmap bitmap, float scaleFactor) {
        inactivityTimer.onActivity();
        if (bitmap != null) {
            onDealQR(rawResult.getText());
        }
    }

    /**
     * Text is matched by substrings in a fixed order: "token" with "did" first, then "token" with
     * "mac" and "devtp", then everything else. A string that matches both of the first two is
     * therefore treated as a family share.
     */
    public void onDealQR(String rawResult) {
        if (!TextUtils.isEmpty(rawResult)) {

            int type = -1;
            if (rawResult.contains("token") && rawResult.contains("did")) {
                // 弹出下载对话框
                BLProgressDialog progressDialog = BLProgressDialog.createDialog(this);
                // The dialog is kept in a field so that the callback below and onDestroy can
                // dismiss it.
                mProgressDialog = progressDialog;
                progressDialog.show();

                CloudShareHelper.pullFamilyPrivateData(rawResult, new SimpleCallback<CloudShareHelper.FamilyPrivateDataResult>() {
                    @Override
                    public boolean onCallback(CloudShareHelper.FamilyPrivateDataResult result) {
                        // The cloud callback is not assumed to run on the main thread, so all
                        // dialog and UI work is moved there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed only while the activity is still alive,
                                // so a result that arrives after finishing does not touch a dead
                                // window.
                                if (null != mProgressDialog && null != mActivity && !mActivity.isFinishing()) {
                                    mProgressDialog.dismiss();
                                }
                                int errMsg = R.string.share_download_data_error;
                                // Status 0 applies the shared family data, records its update time
                                // and uploads the current member. Any other status shows an error,
                                // and dismissing it restarts the preview after one second.
                                if (result.status == 0) {
                                    // 下载分享数据成功
                                    // 播放成功的声音
                                    beepManager.playBeepSoundAndVibrate();

                                    ShareDataHelper.applySingle(result.familyData.data, false, true);
                                    StorageHelper.saveFamilyUpdateTime(result.familyData.updateTime);
                                    FamilyMemberHelper.uploadSelf();
                                } else {
                                    // Status 1 maps to the expired-code message, status 99 to the
                                    // unsupported-code message, and every other non-zero status to
                                    // the generic download error.
                                    switch (result.status) {
                                        case 1:
                                            // 二维码已经过期
                                            errMsg = R.string.alert_share_qr_code_timeout;
                                            break;
                                        case 99:
                                            // 二维码不是厂家定义的
                                            errMsg = R.string.alert_qr_code_not_support;
                                            break;
                                        default:
                                            break;
                                    }
                                    EAlertUtils.showSimpleDialog(getString(errMsg), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            restartPreviewAfterDelay(1000);
                                        }
                                    });
                                }

                            }
                        });
                        return true;
                    }
                });
            } else if (rawResult.contains("token") && rawResult.contains("mac") && rawResult.contains("devtp")) {
                //播放成功的声音
                beepManager.playBeepSoundAndVibrate();
                // parseSmartPad returns null for text that is not valid JSON, and the check below
                // then shows nothing.
                SmartPadBean bean = parseSmartPad(rawResult);
                // The name uses the last four characters of the MAC. For example, "AABBCCDDEEFF"
                // gives the suffix "EEFF". If the bean is null, the type is missing, or the MAC is
                // missing or has four characters or fewer, no dialog is shown and the preview is not
                // restarted.
                if (bean != null && bean.mac != null && bean.devtp != null && bean.mac.length() > 4) {
                    String name = getString(R.string.device_type_name_smart_pad) + " " + bean.mac.substring(bean.mac.length() - 4);
                    EAlertUtils.showSimpleDialog(getString(R.string.alert_qrcode_device_add, name), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming saves the scanned pad as a device, with its MAC as did
                            // and the scanned token, and then leaves the scanner. Cancelling
                            // restarts the preview after one second.
                            DeviceInfo info = new DeviceInfo();
                            info.name = name;
                            info.did = bean.mac;
                            info.token = bean.token;
                            info.setType(bean.devtp);
                            info.addr = 255;
                            StorageHelper.devCreateOrUpdate(info);
                            back();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restartPreviewAfterDelay(1000);
                        }
                    });
                }
            } else {
                // Any other text is handed to ShareDataHelper.parseQr, whose own dialog listener
                // reruns the full resume setup when dismissed.
                type = ShareDataHelper.parseQr(mActivity, rawResult, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doOnResume();
                    }
                });
                // Types 0, 1, 3 and 99 beep; every type except 0 also shows an error dialog here.
                // Both 1 and 3 map to the expired-code message, and 99 maps to the
                // unsupported-code message.
                if (type == 0 || type == 1 || type == 3 || type == 99) {
                    //播放成功的声音
                    beepManager.playBeepSoundAndVibrate();
                    if (type != 0) {
                        int errorType = R.string.share_download_data_error;
                        switch (type) {
                            case 1:
                                // 二维码已经过期
                                errorType = R.string.alert_share_qr_code_timeout;
                                break;
                            case 3:
                                errorType = R.string.alert_share_qr_code_timeout;
                                break;
                            case 99:
                                // 二维码不是厂家定义的
                                errorType = R.string.alert_qr_code_not_support;
                                break;
                            default:
                                break;
                        }
                        EAlertUtils.showSimpleDialog(getString(errorType), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restartPreviewAfterDelay(1000);
                            }
                        });
                    }
                } else {
                    // Other result types neither beep nor show a dialog here; scanning resumes by
                    // rebuilding the camera setup.
                    doOnResume();
                }
            }

        } else {
            // Empty text restarts scanning in the same way.
            doOnResume();
        }
    }

    /**
     * Parse failures are logged and turned into null, so callers must check the result before
     * reading any field.
     */
    private SmartPadBean parseSmartPad(String rawResult) {
        try {
            return JSON.parseObject(rawResult, SmartPadBean.class);
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * Assigned in doOnResume before any initCamera call can read it.
     */
    private Collection<BarcodeFormat> decodeFormats;

    /**
     * Opens the camera driver on the given surface and creates the decode handler.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // A null holder is rejected before any camera state changes.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early when the camera is already open, as when a surface callback arrives after
        // resume has already opened it.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // An existing handler is kept, so only one handler drives the preview per opened
            // driver.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, null, null, cameraManager);
            }

            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            checkCameraPerm();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            checkCameraPerm();
        }
    }

    private void checkCameraPerm() {
        // Passes the camera permission-group name together with a localized explanation for the
        // prompt.
        checkPerm("android.permission-group.CAMERA", EAppUtils.getString(R.string.alert_perm_camera));
    }

    private void checkStoragePerm() {
        String perm = "android.permission-group.STORAGE";
        // From Android 13 (TIRAMISU), image access is checked through READ_MEDIA_IMAGES in place
        // of the storage permission group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perm = "android.permission.READ_MEDIA_IMAGES";
        }
        checkPerm(perm, EAppUtils.getString(R.string.alert_perm_storage));
    }

    /**
     * Does nothing when the permission is granted. Otherwise it explains the need first;
     * confirming requests the permission, and a denial builds a second dialog that offers app
     * settings or cancel, both of which leave the scanner.
     */
    private void checkPerm(String perm, String alertMsg) {
        if (!EPermissionUtils.isGranted(perm)) {
            if (null == mTipDialog) {
                EAlertUtils.showSimpleDialog(alertMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Granting needs no action here, because a later resume reopens the
                        // camera.
                        EPermissionUtils.permission(perm).callback(new EPermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> granted) {
                            }

                            @Override
                            public void onDenied(List<String> deniedForever, List<String> denied) {
                                mTipDialog = new AlertDialog.Builder(CaptureBaseActivity.this)
                                        .setTitle(getString(R.string.common_notice_cannot_use, perm))
                                        .setMessage(getString(R.string.common_notice_open_permis, perm))
                                        .setPositiveButton(getString(R.string.common_general_button_goto_set), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                EPermissionUtils.launchAppDetailsSettings();
                                                // Opens this app's system settings page and closes
                                                // the scanner, so a fresh scan starts after the user
                                                // returns.
                                                back();
                                            }
                                        }).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                back();
                                            }
                                        }).create();
                                mTipDialog.show();
                            }
                        }).request();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the explanation returns to MainActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP and posts EventGotoDevPage. Nothing happens if
                        // there is no top activity or MainActivity is already on top.
                        Activity activity = EAppUtils.getTopActivity();
                        if (activity != null && !(activity instanceof MainActivity)) {
                            EventBus.getDefault().post(new EventGotoDevPage());
                            EActivityStartHelper.build(activity, MainActivity.class).addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                        }
                    }
                });
            }

        }
    }

    /**
     * May return null between pause and the next camera open.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }

    /**
     * Asks the handler to restart the preview after the given delay.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    private void scanningImageQrInfo(String localMediaPath) {
        // The picked file is read afresh each time, with both memory and disk caching off, and its
        // bitmap is decoded apart from the camera handler.
        Glide.with(mActivity)
                .asBitmap()
                .load(new File(localMediaPath))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Result result = BLQrCodeUtils.scanningImage(resource);
                        // A code found in the picture follows the same onDealQR path as a camera
                        // scan; none found shows the invalid-code dialog.
                        if (result != null) {
                            onDealQR(result.getText());
                        } else {
                            invalidQrCode(getString(R.string.common_device_invalid_qrcode_barcode));
                        }
                    }
                });
    }

    /**
     * Dismissing the dialog restarts the preview after one second.
     */
    public void showScanQrCodeAlert(String content) {
        EAlertUtils.showSimpleDialog(content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartPreviewAfterDelay(1000);
            }
        });
    }

    public void invalidQrCode(String content) {
        // Empty content falls back to the default invalid-code message.
        if (!TextUtils.isEmpty(content)) {
            showScanQrCodeAlert(content);
        } else {
            showScanQrCodeAlert(getString(R.string.common_device_invalid_qrcode_barcode));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        // Passes the result to the picture helper, which reports a chosen path through the
        // onChoose listener set in setListener.
        mPictureSelectHelper.onActivityResult(requestCode, resultCode, intentData, false);
    }
}
