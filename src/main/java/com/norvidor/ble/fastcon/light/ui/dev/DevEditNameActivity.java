/*
 * Lets the user rename either a device or a fixed group and saves the new name through
 * StorageHelper. The target comes from the intent: the device extra wins, and the group extra is
 * used only when no device was passed. initView fills the field and wires the save button, which
 * trims the input, rejects a blank name or one that already exists case-insensitively, then
 * persists and closes. setListener keeps the clear icon in step with the field's contents, and
 * onPause hides the soft keyboard.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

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
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EFilterUtil;
import com.norvidor.ble.fastcon.light.util.EKeyboardUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class DevEditNameActivity extends ETitleActivity {

    /**
     * Intent extra keys: FLAG_DATA carries a DeviceInfo and FLAG_GROUP a FixedGroupInfo; one of
     * them must be present, since initView reads the group's name whenever no device was given.
     */
    public static final  String FLAG_DATA  = "FLAG_DATA";
    public static final  String FLAG_GROUP = "FLAG_GROUP";

    private EditText  mTvName;
    private ImageView mIvDel;
    private TextView  mTvReset;
    private TextView  mTvTip;

    private DeviceInfo mDeviceInfo;
    private FixedGroupInfo mGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_change_name);
    }

    @Override
    protected void initData() {

        mDeviceInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mGroup = getIntent().getParcelableExtra(FLAG_GROUP);
    }

    @Override
    protected void initView() {
        mTvName = findViewById(R.id.tv_name);
        mIvDel = findViewById(R.id.iv_del);
        mTvReset = findViewById(R.id.tv_reset);
        mTvTip = findViewById(R.id.tv_tip);
        mTvTip.setVisibility(View.GONE);

        // The device takes precedence if both extras were supplied.
        if (mDeviceInfo != null) {
            mTvName.setText(mDeviceInfo.name);
        } else {
            mTvName.setText(mGroup.name);
        }
        // Input filters only act on later edits, so a longer name already set above is shown
        // untruncated until the user types; new input is capped at 16 characters and emoji are
        // refused.
        mTvName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16), EFilterUtil.getInputFilterProhibitEmoji() });

        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // This checks the trimmed text, so a name of only spaces is treated as empty.
                if (TextUtils.isEmpty(mTvName.getText().toString().trim())) {
                    EToastUtils.show(getString(R.string.toast_name_null));
                    return;
                }

                if (mDeviceInfo != null) {

                    String newName = mTvName.getText().toString().trim();

                    DeviceInfo temp = null;

                    List<DeviceInfo> devices = new ArrayList<>();
                    // Only devices in the same room are checked, so two devices in different rooms
                    // may share a name.
                    StorageHelper.devQueryByRoom(mDeviceInfo.roomId, devices, true);
                    boolean canRename = true;
                    {
                        // Matching by did skips the device being renamed and keeps its loaded copy
                        // in temp; any other device whose name equals the new one ignoring case
                        // (for example "lamp" against "Lamp") blocks the rename.
                        for (DeviceInfo device : devices) {
                            if (device.did.equals(mDeviceInfo.did)) {
                                temp = device;
                            } else if (device.name.equalsIgnoreCase(newName)) {
                                canRename = false;
                            }
                        }
                    }

                    if (!canRename) {
                        EAlertUtils.showSimpleDialog(getString(R.string.alert_device_name_conflict), null);
                        return;
                    }

                    mDeviceInfo.name = newName;
                    if (temp != null) {
                        temp.name = newName;
                    }

                    // The screen closes only when the update succeeds; on failure it stays open
                    // with the edited name still on mDeviceInfo.
                    boolean result = StorageHelper.devUpdate(mDeviceInfo);
                    if (result) {
                        back();
                    }

                } else {

                    String newName = mTvName.getText().toString().trim();

                    // Group names are checked against every stored group, not per room, skipping
                    // the group being renamed by its fixedId.
                    List<FixedGroupInfo> groups = StorageHelper.groupQueryAll();
                    boolean canRename = true;
                    {
                        for (FixedGroupInfo group : groups) {
                            if (group.fixedId != mGroup.fixedId) {
                                if (group.name.equalsIgnoreCase(newName)) {
                                    canRename = false;
                                }
                            }
                        }
                    }

                    if (!canRename) {
                        EAlertUtils.showSimpleDialog(getString(R.string.alert_device_name_conflict), null);
                        return;
                    }

                    mGroup.name = newName;
                    boolean result = StorageHelper.groupCreateOrUpdate(mGroup);
                    if (result) {
                        back();
                    }

                }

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
                // INVISIBLE rather than GONE keeps the icon's space, so the text field does not
                // shift when it appears or disappears.
                mIvDel.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Clearing the text also fires afterTextChanged, which hides this icon again.
                mTvName.setText(null);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guards against onPause arriving before initView has bound the field.
        if (mTvName != null) {
            EKeyboardUtils.hideSoftInput(mTvName);
        }
    }

    @Override
    protected int provideLayout() {
        // The layout is shared with the user-name editing screen, which is why the ids read as
        // generic names.
        return R.layout.activity_me_edit_user_name;
    }

}
