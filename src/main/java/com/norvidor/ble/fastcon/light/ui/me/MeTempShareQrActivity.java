package com.norvidor.ble.fastcon.light.ui.me;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.TempInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.TempHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.scan.encoding.BLQrCodeUtils;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

/**
 * Shows a temporary authorization as a QR code plus its JSON text. Both are rebuilt every time the
 * screen resumes.
 */
public class MeTempShareQrActivity extends ETitleActivity {
    public static final String FLAG_DATA = "FLAG_DATA";

    private TextView                    mTvAuthCode;
    private ImageView                   mIvQrcode;
    private ClickTextView               mTvCopy;
    private ClickTextView               mTvSaveImg;
    private TempInfo                    mTempInfo;
    private BLProgressDialog            mProgressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // A new task starts on every resume, so coming back to this screen generates and uploads
        // fresh temp info and replaces the QR code.
        new CreateQrImageTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {

        setTitle(getString(R.string.temp_auth));
        mIvQrcode = findViewById(R.id.iv_qrcode);
        mTvSaveImg = findViewById(R.id.tv_save_img);
        mTvAuthCode = findViewById(R.id.tv_auth_code);
        mTvCopy = findViewById(R.id.tv_copy);
        mTvSaveImg.setVisibility(View.GONE);
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
    }

    @Override
    protected void setListener() {
        mTvCopy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Copies the compact JSON of the temp info, not the share URL that the QR code
                // encodes.
                putTextIntoClip(JSON.toJSONString(mTempInfo));
            }
        });
        mTvSaveImg.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_temp_share_qr;
    }

    public void putTextIntoClip(String txt) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), txt);
        cmb.setPrimaryClip(clip);
        EToastUtils.show(getString(R.string.common_copy_success));
    }

    class CreateQrImageTask extends AsyncTask<Void, Void, Object> {
        /**
         * Written only in doInBackground, on the executor thread.
         */
        private volatile String mCloudShareUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIvQrcode.setImageResource(R.mipmap.qr_code_bg);
            mProgressDialog.show();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // genTempInfo may return something other than a TempInfo. That value is returned
            // unchanged and handled in onPostExecute.
            Object obj = TempHelper.genTempInfo();
            if (obj instanceof TempInfo) {
                mTempInfo = (TempInfo) obj;
                obj = CloudShareHelper.uploadTemp(mTempInfo, false);
                // If the upload fails, the upload result itself becomes the task result, so its
                // msg can be shown to the user.
                if (BaseResult.isSuccess((CloudShareHelper.UploadResult) obj)) {
                    // Only the first entry of the upload result's data list goes into the QR
                    // string.
                    mCloudShareUrl = CloudShareHelper.genQrString(((CloudShareHelper.UploadResult) obj).data.get(0), false);
                    // The QR bitmap is 300 x 300 pixels.
                    obj = BLQrCodeUtils.qrCodeBitmap(mCloudShareUrl, 300, 300, null);
                }
            }
            return obj;
        }

        @Override
        protected void onPostExecute(Object baseResult) {
            super.onPostExecute(baseResult);
            mProgressDialog.dismiss();
            // Any result that is neither a Bitmap nor a BaseResult, including null, leaves the
            // placeholder from onPreExecute and shows no message.
            if(baseResult instanceof Bitmap){
                Bitmap bitmap = (Bitmap)baseResult;
                mIvQrcode.setImageBitmap(bitmap);
                // Passing true makes fastjson pretty-print the JSON for display.
                mTvAuthCode.setText(JSON.toJSONString(mTempInfo, true));
            }else if(baseResult instanceof  BaseResult){
                BaseResult  result = (BaseResult)baseResult;
                mIvQrcode.setImageResource(R.mipmap.qr_code_bg);
                // Dismissing the error dialog closes the whole screen.
                EAlertUtils.showSimpleDialog(result.msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }

        }
    }


}
