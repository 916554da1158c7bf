/*
 * Lets the user edit a display name. The field starts with the stored user name and is capped at
 * 16 characters with emoji blocked. A save action writes the text through StorageHelper and leaves
 * the screen. A text watcher shows the clear icon only while the field has text, and the keyboard
 * is hidden whenever the screen pauses.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EFilterUtil;
import com.norvidor.ble.fastcon.light.util.EKeyboardUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class MeEditUserNameActivity extends ETitleActivity {

    private EditText         mTvName;
    private TextView         mTvReset;
    private ImageView        mIvDel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_change_name);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTvName = findViewById(R.id.tv_name);
        mIvDel = findViewById(R.id.iv_del);
        mTvReset = findViewById(R.id.tv_reset);

        String userName = StorageHelper.readUserName();
        mTvName.setText(userName);
        // Filters run in array order, so input is cut to 16 characters by LengthFilter before the
        // emoji filter sees it; for example, pasting 20 characters into an empty field keeps the
        // first 16.
        mTvName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), EFilterUtil.getInputFilterProhibitEmoji()});

        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Only an empty field is rejected; whitespace-only text passes because isEmpty
                // checks length alone.
                if (TextUtils.isEmpty(mTvName.getText())) {
                    EToastUtils.show(getString(R.string.toast_name_null));
                    return;
                }
                // The text is stored as typed, without trimming, and back() then closes the
                // screen.
                StorageHelper.saveCurrentFamilyGlobal(mTvName.getText().toString());
                back();
            }
        });
    }

    @Override
    protected void setListener() {
        mTvName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift
                // when it toggles.
                mIvDel.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Setting null empties the field, which fires afterTextChanged and hides this
                // icon.
                mTvName.setText(null);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before the field has been bound.
        if (mTvName != null) {
            EKeyboardUtils.hideSoftInput(mTvName);
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_edit_user_name;
    }
}
