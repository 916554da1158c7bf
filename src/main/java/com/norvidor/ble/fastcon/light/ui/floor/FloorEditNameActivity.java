/*
 * Lets the user rename one floor whose RoomInfo arrives in the intent under FLAG_DATA. initData
 * reads that floor before initView fills the text field with its current name. The save button
 * trims the input, rejects a blank name or one that matches another floor ignoring case, writes
 * the new name through StorageHelper and closes the screen. A text watcher shows the clear icon
 * only while the field holds text.
 */
package com.norvidor.ble.fastcon.light.ui.floor;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EFilterUtil;
import com.norvidor.ble.fastcon.light.util.EKeyboardUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class FloorEditNameActivity extends ETitleActivity {

    /**
     * Intent extra key under which the caller passes the floor to rename as a Parcelable RoomInfo;
     * FloorManageActivity sets it when an item is tapped.
     */
    public static final String FLAG_DATA = "FLAG_DATA";

    private TextView mTvTip;

    private EditText mTvName;

    private ImageView mIvDel;

    private TextView mTvReset;

    /**
     * Floor being renamed, read from the intent; if the extra is absent it is null and the field
     * starts empty.
     */
    private RoomInfo mFloorInfo;

    @Override
    protected void initData() {
        mFloorInfo = getIntent().getParcelableExtra(FLAG_DATA);
        setTitle(getString(R.string.floor_name_title));
    }

    @Override
    protected void initView() {
        mTvName = (EditText) findViewById(R.id.tv_name);
        mIvDel = (ImageView) findViewById(R.id.iv_del);
        mTvReset = (TextView) findViewById(R.id.tv_reset);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvTip.setVisibility(View.GONE);

        if (mFloorInfo != null) {
            mTvName.setText(mFloorInfo.getName());
        }

        // Limits typed names to 16 characters and applies the emoji-blocking filter from
        // EFilterUtil.
        mTvName.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(16),
                EFilterUtil.getInputFilterProhibitEmoji()});

        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // An empty or all-space name is refused with a toast and nothing is saved.
                if (TextUtils.isEmpty(mTvName.getText().toString().trim())) {
                    EToastUtils.show(getString(R.string.toast_name_null));
                    return;
                }
                // An empty or all-space field is stopped above. Surrounding spaces are removed here,
                // before comparing and saving.
                String newName = mTvName.getText().toString().trim();

                // Every stored floor is compared with the new name, but the floor with the same id
                // as the one being edited is skipped. Keeping its own name, or changing only its
                // case, is therefore not a conflict. For example, renaming "2F" to "2f" passes,
                // while "1f" is refused when another floor is named "1F".
                boolean isConflict = false;
                List<RoomInfo> floorList = new ArrayList<>();
                StorageHelper.floorQueryAll(floorList);
                for (RoomInfo floorInfo : floorList) {
                    if (mFloorInfo != null && floorInfo.getId() == mFloorInfo.getId()) {
                        continue;
                    }
                    if (floorInfo.getName().equalsIgnoreCase(newName)) {
                        isConflict = true;
                    }

                }

                // On a clash the alert is shown and the screen stays open, so the user can edit
                // the name again.
                if (isConflict) {
                    EAlertUtils.showSimpleDialog(getString(R.string.alert_room_name_conflict), null);
                    return;
                }

                // The floor object from the intent is updated in place and stored with roomUpdate
                // before the screen closes.
                mFloorInfo.setName(newName);
                StorageHelper.roomUpdate(mFloorInfo);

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
                // The clear icon becomes INVISIBLE rather than GONE, so the field's width does not
                // shift as it toggles.
                mIvDel.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which hides this icon
                // again.
                mTvName.setText(null);
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_edit_user_name;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTvName != null) {
            // Hides the soft keyboard whenever the screen loses focus, such as on back() after a
            // save.
            EKeyboardUtils.hideSoftInput(mTvName);
        }
    }


}
