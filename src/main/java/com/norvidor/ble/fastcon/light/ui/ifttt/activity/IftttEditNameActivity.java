/*
 * Lets the user rename an item passed in as an IftttInfo under FLAG_DATA and sends the new name
 * back as a plain string under that same key. The text box starts with the current name and limits
 * later input to 16 characters without emoji. It shows a delete icon only while it holds text, and
 * the keyboard is hidden when the screen pauses.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;
import com.norvidor.ble.fastcon.light.util.EFilterUtil;
import com.norvidor.ble.fastcon.light.util.EKeyboardUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class IftttEditNameActivity extends ETitleActivity {

    public static final String FLAG_DATA = "FLAG_DATA";

    private EditText   mTvName;
    private ImageView  mIvDel;
    private TextView   mTvReset;
    private TextView   mTvTip;
    private IftttInfo  mIftttInfo;

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_edit_user_name;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_change_name);

    }

    @Override
    protected void initData() {
        // initView reads name from this object, so callers must supply the extra.
        mIftttInfo = getIntent().getParcelableExtra(FLAG_DATA);
    }

    @Override
    protected void initView() {
        mTvName = findViewById(R.id.tv_name);
        mIvDel =  findViewById(R.id.iv_del);
        mTvReset =  findViewById(R.id.tv_reset);
        mTvTip = findViewById(R.id.tv_tip);
        mTvTip.setVisibility(View.GONE);

        mTvName.setText(mIftttInfo.name);
        // The filters are set after the initial text, so they act on what the user types next.
        mTvName.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(16),
                EFilterUtil.getInputFilterProhibitEmoji()});

        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Empty text is rejected here, and so is text made only of spaces, which would
                // come back as an empty string after trimming.
                if (TextUtils.isEmpty(mTvName.getText().toString().trim())) {
                    EToastUtils.show(getString(R.string.toast_name_null));
                    return;
                }

                String name = mTvName.getText().toString().trim();
                Intent intent = new Intent();
                // The result carries the trimmed name as a String, not an updated IftttInfo.
                intent.putExtra(FLAG_DATA, name);
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }

    @Override
    protected void setListener() {
        mTvName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout while it is
                // hidden.
                mIvDel.setVisibility(editable.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Clearing the text fires afterTextChanged with length 0, which hides this icon.
                mTvName.setText(null);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mTvName is only set in initView, so it is checked before the keyboard is hidden.
        if (mTvName != null) {
            EKeyboardUtils.hideSoftInput(mTvName);
        }
    }
}
