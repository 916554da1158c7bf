/*
 * Lists voice-assistant services the user can link and shows an authorization code once local data
 * has been uploaded to the cloud. initData builds one row per service, each with its own click
 * action (a web page, the text-input screen or the bind screen), and keeps the rows selected by a
 * digit string. initView hands those rows to MyAdapter, which reads the same mServiceList. Each
 * onResume runs a SaveRoomSceneTask: it uploads in the background and, on success, asks
 * VoiceSkillHelper for a code. The copy button then either copies that code or, while labelled
 * reload, runs the task again. Intent extras decide whether a gateway title and menu or a Done
 * button appear.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;
import com.norvidor.ble.fastcon.light.helper.VoiceSkillHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.h5.H5Activity;
import com.norvidor.ble.fastcon.light.ui.voice.VoiceBindActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class MeVoiceServiceActivity extends ETitleActivity {
    /**
     * Extra keys: FLAG_DATA carries a DeviceInfo parcelable, and the two boolean flags switch on
     * the gateway header and the Done button.
     */
    public static final String FLAG_DATA        = "FLAG_DATA";
    public static final String FLAG_IS_FROM_ADD = "FLAG_IS_FROM_ADD";
    public static final String TAG_IS_GATEWAY   = "TAG_IS_GATEWAY";

    /**
     * Web pages opened in H5Activity for the three services that link through a browser page.
     */
    static private final String URL_TMALL        = "https://oauth.vendor.example/smart_home_skills/tianmao.html";
    static private final String URL_XIAOAI       = "https://oauth.vendor.example/smart_home_skills/xiaoai.html";
    static private final String URL_XIAODU       = "https://oauth.vendor.example/smart_home_skills/xiaodu.html";

    private RecyclerView   mRvContent;
    private TextView       mTvCode;
    private Button         mBtCopy;
    private TextView       mTvDone;
    private TextView       mTvSetting;
    private MyAdapter      mAdapter;
    /**
     * Rows actually shown. The adapter is built over this same list, so initData must fill it
     * before initView creates the adapter.
     */
    private List<VoiceServiceBean> mServiceList       = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.third_part_service);
        setTitleBackgroundColorRes(R.color.white);
    }

    @Override
    protected void initData() {
        // Cleared first so that a repeated initData call does not add the rows twice.
        mServiceList.clear();
        List<VoiceServiceBean> list = new ArrayList<>();
        list.add(new VoiceServiceBean(R.mipmap.icon_tmall, R.string.voice_tmall, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Opens the in-app web page with this service's URL and its display name as the
                // title.
                EActivityStartHelper.build(mActivity, H5Activity.class).withString("FLAG_URL", URL_TMALL).withString("FLAG_TITLE", getString(R.string.voice_tmall)).navigation();
            }
        }));
        list.add(new VoiceServiceBean(R.mipmap.icon_baidu, R.string.voice_baidu, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, H5Activity.class).withString("FLAG_URL", URL_XIAODU).withString("FLAG_TITLE", getString(R.string.voice_baidu)).navigation();
            }
        }));
        list.add(new VoiceServiceBean(R.mipmap.icon_baidu, R.string.voice_baidu_hotel, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // This row opens the text-input screen instead of a web page and passes its own
                // name string id as the voice type.
                EActivityStartHelper.build(mActivity, MeVoiceInputCuidActivity.class)
                        .withInt(MeVoiceInputCuidActivity.FLAG_DATA, R.string.voice_baidu_hotel)
                        .navigation();
            }
        }));
        list.add(new VoiceServiceBean(R.mipmap.icon_xiaoai, R.string.voice_xiaoai, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, H5Activity.class).withString("FLAG_URL", URL_XIAOAI).withString("FLAG_TITLE", getString(R.string.voice_xiaoai)).navigation();
            }
        }));
        list.add(new VoiceServiceBean(R.mipmap.icon_alexa, R.string.voice_alexa, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // This row and the next open VoiceBindActivity and identify the assistant by a
                // lowercase string key.
                EActivityStartHelper.build(mActivity, VoiceBindActivity.class).withString("TAG_VOICE_TYPE", "alexa").navigation();
            }
        }));
        list.add(new VoiceServiceBean(R.mipmap.icon_google, R.string.voice_google, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, VoiceBindActivity.class).withString("TAG_VOICE_TYPE", "google").navigation();
            }
        }));

        // digits name the indices of the services to show
        String config = "012345";
        // An empty config keeps every row. Otherwise row i is kept when the decimal string of i
        // occurs anywhere in config. "012345" keeps all six rows, while "530" keeps rows 0, 3 and
        // 5, still in list order, because the loop walks the list and not the digits.
        if(TextUtils.isEmpty(config)){
            mServiceList.addAll(list);
        }else{
            for(int i = 0; i < list.size(); i++){
                String index = String.valueOf(i);
                if(config.contains(index)){
                    mServiceList.add(list.get(i));
                }
            }
        }
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mTvCode = (TextView) findViewById(R.id.tv_code);
        mBtCopy = (Button) findViewById(R.id.bt_copy);
        mTvDone = (TextView) findViewById(R.id.tv_done);
        mTvSetting = (TextView) findViewById(R.id.tv_setting);

        // For a gateway, the title becomes the device name from the FLAG_DATA parcelable, and the
        // right menu icon opens the Flutter page for that device. If the flag is set without the
        // parcelable, reading name throws a NullPointerException.
        if(getIntent().getBooleanExtra(TAG_IS_GATEWAY, false)){
            final DeviceInfo mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
            setTitle(mDevInfo.name);
            setRightImgOnClickListener(R.mipmap.icon_menu_black, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    FlutterHelper.gotoFlutterActivity(mActivity, mDevInfo);
                }
            });
        }
        // Done appears only when the screen is reached from the add flow. It starts MainActivity
        // with CLEAR_TOP, which drops activities above an existing MainActivity, and then closes
        // this screen.
        if(getIntent().getBooleanExtra(FLAG_IS_FROM_ADD, false)){
            mTvDone.setVisibility(View.VISIBLE);
            mTvDone.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, MainActivity.class)
                            .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                    back();
                }
            });
        }


        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The 5f is converted from dp to pixels for the current screen density before it reaches
        // the divider decoration.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mServiceList, true,
                0,EConvertUtils.dip2px(EAppUtils.getApp(), 5f),0,5,5));
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mBtCopy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The button label doubles as state. onPostExecute sets it to copy only when a
                // code was obtained and to reload on every failure, so the label alone picks
                // between copying the code and retrying the upload.
                if (mBtCopy.getText().toString().equals(getString(R.string.common_copy))) {
                    MeVoiceServiceActivity.this.putTextIntoClip(MeVoiceServiceActivity.this.mTvCode.getText().toString());
                } else {
                    // Retry runs the same upload-and-generate task that onResume starts.
                    new SaveRoomSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            }
        });

        mTvSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, MeShareIgnoreSettingActivity.class).navigation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first display and each return from a child screen,
        // so the code is regenerated each time.
        refreshCode();
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_voice;
    }

    public void putTextIntoClip(String txt) {
        // Puts the text on the system clipboard under the app name as its label, then confirms
        // with a toast.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), txt);
        cmb.setPrimaryClip(clip);
        EToastUtils.show(getString(R.string.common_copy_success));
    }

    private void refreshCode() {
        new SaveRoomSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    /**
     * One list row: icon and name are resource ids, and clickListener is the action run when the
     * row is tapped.
     */
    private static class VoiceServiceBean{
        public int    icon;
        public int    name;
        public OnSingleClickListener clickListener;

        public VoiceServiceBean(final int icon, final int name,
                                final OnSingleClickListener clickListener) {
            this.icon = icon;
            this.name = name;
            this.clickListener = clickListener;
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<VoiceServiceBean> {
        public MyAdapter() {
            // Passes mServiceList itself, so the rows added to that list in initData are exactly
            // the rows the adapter shows.
            super(mServiceList, R.layout.item_voice_service);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // name and icon are resource ids, so they are bound by id rather than as literal text
            // or bitmaps.
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setTextViewDrawable(R.id.tv_name, getItem(position).icon, 0, 0,0);
            holder.setOnClickListener(R.id.rl_content, getItem(position).clickListener);
        }
    }

    /**
     * Shows a progress dialog, uploads on the shared FULL_TASK_EXECUTOR, then updates the code
     * text and the button label on the UI thread.
     */
    class SaveRoomSceneTask extends AsyncTask<Void, Void, Integer> {
        private BLProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // A result of 0 means success; onPostExecute treats any other value as failure.
            return DataUploadHelper.getInstance().uploadToCloud();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, whatever the result.
            mProgressDialog.dismiss();
            // On 0, an empty code from genCode still counts as failure: the label becomes reload
            // and the code area shows the failure tip. On a non-zero result the label becomes
            // reload, but only -2 sets a message (no gateway or Wi-Fi not set), so other codes
            // leave the previous code text on screen.
            if (result == 0) {
                String authCode = VoiceSkillHelper.genCode();
                if (TextUtils.isEmpty(authCode)) {
                    mBtCopy.setText(R.string.common_reload);
                    mTvCode.setText(R.string.device_opr_fail_tip);
                } else {
                    mTvCode.setText(authCode);
                    mBtCopy.setText(R.string.common_copy);
                }
            } else {
                mBtCopy.setText(R.string.common_reload);
                if (result == -2) {
                    mTvCode.setText(R.string.toast_error_no_gateway_or_wifi_not_settled);
                }
            }

        }
    }
}
