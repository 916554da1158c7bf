/*
 * Renames the room passed in the intent, limiting input to 16 characters with emoji filtered out.
 * On confirm, the trimmed name must be non-empty and must not equal, ignoring case, the name of
 * any other room from BLEControlHelper's room list. A valid name is written into the RoomInfo and
 * saved through StorageHelper before the screen closes. A text watcher shows the clear icon only
 * while the field has text, and leaving the screen hides the keyboard.
 */
package com.norvidor.ble.fastcon.light.ui.room;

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
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EFilterUtil;
import com.norvidor.ble.fastcon.light.util.EKeyboardUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.List;

public class RoomEditNameActivity extends ETitleActivity {

    /**
     * Intent extra key for the RoomInfo to rename; initView dereferences it, so it must be
     * present.
     */
    public final static String    FLAG_DATA = "FLAG_DATA";

    private EditText mTvName;
    private ImageView mIvDel;
    private TextView  mTvReset;
    private TextView  mTvTip;

    private RoomInfo mRoomInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_change_name);
    }

    @Override
    protected int provideLayout() {
        // Reuses the user-name edit layout; its tip view is hidden in initView.
        return R.layout.activity_me_edit_user_name;
    }

    @Override
    protected void initData() {
        mRoomInfo = getIntent().getParcelableExtra(FLAG_DATA);
    }

    @Override
    protected void initView() {

        mTvName= findViewById(R.id.tv_name);
        mIvDel = findViewById(R.id.iv_del);
        mTvReset = findViewById(R.id.tv_reset);
        mTvTip = findViewById(R.id.tv_tip);

        mTvTip.setVisibility(View.GONE);
        mTvName.setText(mRoomInfo.getName());
        mTvName.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(16)
                    , EFilterUtil.getInputFilterProhibitEmoji()
                });

        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The trimmed text is checked, so a name of only spaces is rejected with a toast.
                if(TextUtils.isEmpty(mTvName.getText().toString().trim())){
                    EToastUtils.show(getString(R.string.toast_name_null));
                    return;
                }
                String roomName = mTvName.getText().toString().trim();
                final List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                boolean isConflict = false;
                for (RoomInfo info : roomList) {
                    // Rooms with the same id are skipped so a room never conflicts with itself.
                    // With rooms 1 "Kitchen" and 2 "Hall", renaming room 1 to "hall" conflicts,
                    // while renaming it to "KITCHEN" passes.
                    if(info.getId() != mRoomInfo.getId() && info.getName().equalsIgnoreCase(roomName)){
                        isConflict = true;
                    }
                }
                if(isConflict){//有重名房间提醒!
                    EAlertUtils.showSimpleDialog(getString(R.string.alert_room_name_conflict), null);
                    return;
                }
                // The trimmed name is stored, so "  Den " is saved as "Den".
                mRoomInfo.setName(roomName);
                StorageHelper.roomUpdate(mRoomInfo);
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
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
                // as text appears or disappears.
                mIvDel.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Clearing fires the watcher above, which hides the clear icon.
                mTvName.setText(null);
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Null check because onPause may run before initView has bound the field.
        if(mTvName != null){
            EKeyboardUtils.hideSoftInput(mTvName);
        }
    }
}
