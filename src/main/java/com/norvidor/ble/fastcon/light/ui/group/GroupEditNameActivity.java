/*
 * Edits a group name in two modes chosen by whether FLAG_DATA holds a group. With no group, a
 * valid name creates a new group through NewFixedGroupHelper and opens the device picker in create
 * mode; this screen then closes. With a group, the name is set on it, stored unless FLAG_AUTO_SAVE
 * is false, and returned as a String under the same FLAG_DATA key that brought the group in.
 */
package com.norvidor.ble.fastcon.light.ui.group;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

/**
 * Names a group. Without FLAG_DATA it names a new light group and goes on to pick its devices;
 * with FLAG_DATA it renames that group, saves it unless FLAG_AUTO_SAVE is false, and returns
 * the name under FLAG_DATA.
 */
public class GroupEditNameActivity extends ETitleActivity {

    public static final String FLAG_DATA      = "FLAG_DATA";
    public static final String FLAG_AUTO_SAVE = "FLAG_AUTO_SAVE";

    private EditText mEtName;
    private FixedGroupInfo mGroup;
    private boolean mAutoSave;

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_edit_user_name;
    }

    @Override
    protected void initData() {
        mGroup = getIntent().getParcelableExtra(FLAG_DATA);
        // Defaults to true when the extra is absent. When it is false, the caller receives the new
        // name and must store the group itself.
        mAutoSave = getIntent().getBooleanExtra(FLAG_AUTO_SAVE, true);
        setTitle(mGroup == null ? R.string.common_create_group : R.string.common_change_name);
    }

    @Override
    protected void initView() {
        mEtName = findViewById(R.id.tv_name);
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        // Names are capped at 16 characters as they are typed.
        mEtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        if (mGroup != null) {
            mEtName.setText(mGroup.name);
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_del).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mEtName.setText(null);
            }
        });
        ((TextView) findViewById(R.id.tv_reset)).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Surrounding spaces are removed, so a name made only of spaces counts as empty.
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            EToastUtils.show(R.string.toast_name_null);
            return;
        }
        if (mGroup == null) {
            // A null result means no group was created; the toast text says the groups are full.
            FixedGroupInfo group = NewFixedGroupHelper.applyNewGroup(name, 1);
            if (group == null) {
                EToastUtils.show(R.string.group_add_full);
                return;
            }
            EActivityStartHelper.build(mActivity, GroupSelectDevActivity.class)
                    .withParcelable(GroupSelectDevActivity.FLAG_DATA, group)
                    .withInt(GroupSelectDevActivity.FLAG_ACTION, GroupSelectDevActivity.ACTION_CREATE)
                    .navigation();
            // Closing this screen means leaving the picker does not come back to the name screen.
            finish();
            return;
        }
        // The group held here is changed in place, and that same object is what gets stored.
        mGroup.name = name;
        if (mAutoSave) {
            StorageHelper.groupCreateOrUpdate(mGroup);
        }
        Intent intent = new Intent();
        intent.putExtra(FLAG_DATA, name);
        setResult(RESULT_OK, intent);
        back();
    }
}
