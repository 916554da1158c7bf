/*
 * Collects one text value from the user and, when Save is tapped, uploads it through the hotel
 * upload helper and shows the result as a toast. initData reads the caller's voice type, initView
 * binds the views, and setListener wires the text field, the clear icon and the save button.
 * setListener uses the view fields directly, so initView must have run before it.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.helper.BaiduHotelUploadHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class MeVoiceInputCuidActivity extends ETitleActivity {
    public static final String FLAG_DATA     = "FLAG_DATA";

    private ImageView       mIvIcon;
    private TextView        mTvTip;
    private EditText        mTvName;
    private ImageView       mIvDel;
    private ClickTextView   mTvSave;
    /**
     * Holds a string resource id passed by the caller.
     */
    private int             mVoiceType;

    @Override
    protected void initData() {
        Intent  intent  = getIntent();
        // When the extra is absent, this falls back to the hotel entry's string id, which is also
        // the value MeVoiceServiceActivity sends.
        mVoiceType = intent.getIntExtra(FLAG_DATA, R.string.voice_baidu_hotel);
    }

    @Override
    protected void initView() {
        mIvIcon = findViewById(R.id.iv_icon);
        mTvTip = findViewById(R.id.tv_tip);
        mTvName = findViewById(R.id.tv_name);
        mIvDel = findViewById(R.id.iv_del);
        mTvSave = findViewById(R.id.tv_save);
    }

    @Override
    protected void setListener() {
        mTvName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear icon as soon as there is at least one character and hides it
                // when the field is empty. INVISIBLE keeps the icon's layout space, so the field
                // does not shift.
                mIvDel.setVisibility(editable.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Setting null empties the field, which fires afterTextChanged with length 0 and
                // hides this icon again.
                mTvName.setText(null);
            }
        });
        mTvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Nothing is sent for an empty field; surrounding whitespace is trimmed off before
                // the text is uploaded.
                if(!TextUtils.isEmpty(mTvName.getText())) {
                    BaiduHotelUploadHelper.uploadToCloud(mTvName.getText().toString().trim(), new SimpleCallback<BaseResult>() {
                        @Override
                        public boolean onCallback(BaseResult data) {
                            // Every result, success or failure, is turned into a message by
                            // getErrStr and shown as a toast, and the screen stays open.
                            EToastUtils.show(EAppUtils.getErrStr(data));
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_voice_input_cuid;
    }
}
