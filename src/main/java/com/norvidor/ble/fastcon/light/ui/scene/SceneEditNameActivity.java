/*
 * Renames a scene from a text field prefilled with the current name, limited to 16 characters and
 * with emoji blocked. On save, the trimmed name must be non-empty and must differ, ignoring case,
 * from the names of the room's other scenes. It is then written through StorageHelper and returned
 * to the caller under FLAG_DATA. A clear icon empties the field and is shown only while the field
 * has text.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.app.Activity;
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

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EFilterUtil;
import com.norvidor.ble.fastcon.light.util.EKeyboardUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 修改场景名称
 * </pre>
 */
public class SceneEditNameActivity extends ETitleActivity {

    /**
     * The same key carries the RoomSceneInfo in and the new name string back out.
     */
    public static final String FLAG_DATA = "FLAG_DATA";

    private EditText  mTvName;
    private ImageView mIvDel;

    private TextView mTvReset;
    private TextView mTvTip;

    private RoomSceneInfo mRoomScene;

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_edit_user_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_change_name);
    }

    @Override
    protected void initData() {
        mRoomScene = getIntent().getParcelableExtra(FLAG_DATA);
    }

    @Override
    protected void initView() {
        mTvName = findViewById(R.id.tv_name);
        mIvDel = findViewById(R.id.iv_del);
        mTvReset = findViewById(R.id.tv_reset);
        mTvTip = findViewById(R.id.tv_tip);

        mTvTip.setVisibility(View.GONE);
        mTvName.setText(mRoomScene.name);
        // Limits input to 16 characters and blocks emoji at entry time. Text set in code, like the
        // prefilled name, is not filtered.
        mTvName.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(16),
                EFilterUtil.getInputFilterProhibitEmoji()
        });

        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Whitespace-only input counts as empty and only shows a toast.
                if (TextUtils.isEmpty(mTvName.getText().toString().trim())) {
                    EToastUtils.show(getString(R.string.toast_name_null));
                    return;
                }

                String name = mTvName.getText().toString().trim();

                boolean isConflict = false;
                ArrayList<RoomSceneInfo> mList = new ArrayList<>();
                // Loads every scene in the same room into mList for the duplicate check.
                StorageHelper.queryRoomSceneByRoomId(mRoomScene.roomId, mList);
                for (RoomSceneInfo bean : mList) {
                    // Skips the scene's own sceneId, so saving the same name or changing only its
                    // case is allowed. Entering "night" while another scene is named "Night" is a
                    // conflict.
                    if (bean.sceneId != mRoomScene.sceneId && bean.name.equalsIgnoreCase(name)) {
                        isConflict = true;
                    }
                }

                if (isConflict) {
                    EAlertUtils.showSimpleDialog(getString(R.string.alert_scene_name_conflict), null);
                    return;
                }

                // The name is changed in memory before storage is updated. If the update returns
                // false, the screen stays open with no result or message.
                mRoomScene.name = name;
                if (StorageHelper.updateRoomScene(mRoomScene)) {
                    Intent intent = new Intent();
                    intent.putExtra(FLAG_DATA, name);
                    setResult(Activity.RESULT_OK, intent);
                    back();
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
                // Hides the clear icon while the field is empty, using INVISIBLE so the layout
                // does not shift.
                mIvDel.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mTvName.setText(null);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTvName != null) {
            // Hides the keyboard whenever the screen is paused.
            EKeyboardUtils.hideSoftInput(mTvName);
        }
    }
}
