/*
 * Lets the user name a new family or rename an existing one, depending on whether a FamilyBean
 * arrives under FLAG_DATA. For a new family it also shows a grid of servers from ServerHelper. It
 * preselects one by list position, then by the phone's country, and creates the family on the
 * chosen server's host. On save the trimmed name is checked against every stored family, ignoring
 * case, and the family is then created or updated in StorageHelper. Renaming the current family
 * also refreshes the global current family and posts EventFamilyChanged. Both paths end by calling
 * logoutMr and returning to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.norvidor.ble.fastcon.light.ui.family;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrLoginHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFamilyChanged;
import com.norvidor.ble.fastcon.light.util.BLPhoneUtils;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EFilterUtil;
import com.norvidor.ble.fastcon.light.util.EKeyboardUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FamilyEditNameActivity extends ETitleActivity {

    /**
     * Intent extra key for the FamilyBean to rename; leaving the extra out puts the screen in
     * create mode.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    private TextView mTvReset;
    private EditText mTvName;
    private ImageView mIvDel;
    private TextView mTvTip;
    private TextView mTvTitle;
    private RecyclerView mRvContent;
    private MyAdapter mAdapter;
    private List<ServerInfo> mServerList;
    /**
     * Null in create mode; in rename mode this same object gets the new name and is written back,
     * so its id and key stay as they were.
     */
    private FamilyBean mFamilyInfo;

    @Override
    protected int provideLayout() {
        return R.layout.activity_family_create;
    }

    @Override
    protected void initData() {
        mFamilyInfo = getIntent().getParcelableExtra(FLAG_DATA);
        // This null check decides the title here, and in initView and on save it decides which
        // path runs.
        if (mFamilyInfo == null) {
            //新建
            setTitle(getString(R.string.title_create_family));
        } else {
            //修改名字
            setTitle(getString(R.string.common_change_name));
        }
        // Loaded even in rename mode, because the adapter and divider decoration are built from
        // this list either way.
        mServerList = ServerHelper.getInstance().getList();
    }

    @Override
    protected void initView() {
        mTvName = findViewById(R.id.tv_name);
        mIvDel = findViewById(R.id.iv_del);
        mTvReset = findViewById(R.id.tv_reset);
        mTvTip = findViewById(R.id.tv_tip);
        mTvTitle = findViewById(R.id.tv_title);
        mRvContent = findViewById(R.id.rv_content);

        // Caps the name at 16 characters and blocks emoji through EFilterUtil's filter; trimming
        // happens only on save.
        mTvName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), EFilterUtil.getInputFilterProhibitEmoji()});
        // Rename mode hides the tip, title and server grid, and the rename path never reads the
        // selected server.
        if (mFamilyInfo != null) {
            mTvName.setText(mFamilyInfo.name);
            mTvTip.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            mRvContent.setVisibility(View.GONE);
        }
        mAdapter = new MyAdapter(mServerList);
        mRvContent.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 3));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mServerList, true, 0, 10, 0, 5, 5));
        mRvContent.setAdapter(mAdapter);

        //自动选择服务器
        if (mServerList.size() > 2) {
            mAdapter.selectPosition(2);
        } else if (!mServerList.isEmpty()) {
            mAdapter.selectPosition(mServerList.size() - 1);
        }
        //根据手机国家匹配服务器
        String country = BLPhoneUtils.getCountryStrong();
        ELogUtils.d("jyq_local", "country: " + country);
        if (!TextUtils.isEmpty(country)) {
            for (int i = 0; i < mServerList.size(); i++) {
                List<String> localList = mServerList.get(i).parseLocal();
                ELogUtils.d("jyq_local", "localList: " + JSON.toJSONString(localList));
                if (localList.contains(country)) {
                    mAdapter.selectPosition(i);
                    break;
                }
            }
        }

        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Blank or whitespace-only names are rejected before any storage is read.
                if (TextUtils.isEmpty(mTvName.getText().toString().trim())) {
                    EToastUtils.show(getString(R.string.toast_name_null));
                    return;
                }
                //遍历家庭列表，获取最大index值
                int index = 0;
                //增加重名限制
                String name = mTvName.getText().toString().trim();
                // One pass over all families does two jobs: it tracks the highest index and looks
                // for a name clash.
                List<FamilyBean> familyList = StorageHelper.readAllFamilyList();
                boolean sameName = false;
                for (FamilyBean familyInfo : familyList) {
                    // The max is taken before the self-skip below, so the family being renamed
                    // still counts; with indexes 1 and 3 stored, a new family gets index 4.
                    index = Math.max(index, familyInfo.index);
                    // In rename mode the family's own entry is skipped by id, so saving an
                    // unchanged or recased name is not reported as a clash.
                    if (mFamilyInfo != null && familyInfo.id.equalsIgnoreCase(mFamilyInfo.id)) {
                        continue;
                    }
                    // The comparison ignores case, so "Home" clashes with an existing "home".
                    if (familyInfo.name.equalsIgnoreCase(name)) {
                        sameName = true;
                    }
                }
                if (sameName) {
                    EAlertUtils.showSimpleDialog(getString(R.string.alert_room_name_conflict), null);
                    return;
                }
                if (mFamilyInfo == null) {
                    FamilyBean familyInfo = new FamilyBean(index + 1, name, null, true);
                    // The new family is created on the host of the server currently selected in
                    // the grid.
                    EBaseApplication.createDefaultFamily(familyInfo, mAdapter.getSelected().host);
                } else {
                    mFamilyInfo.name = name;
                    StorageHelper.createOrUpdateInFamilyList(mFamilyInfo);
                    FamilyBean currentFamily = StorageHelper.readCurrentFamilyGlobal();
                    // The current copy is replaced and listeners notified only when the renamed
                    // family is the global current one, matched by key; otherwise the list update
                    // alone is written.
                    if (mFamilyInfo.key.equals(currentFamily.key)) {
                        //更新当前家庭
                        StorageHelper.saveCurrentFamilyGlobal(mFamilyInfo);
                        EventBus.getDefault().post(new EventFamilyChanged(mFamilyInfo));
                    }
                }
                //退出登录魔蛋后返回主页
                MrLoginHelper.getInstance().logoutMr(new SimpleCallback<Integer>() {
                    @Override
                    public boolean onCallback(Integer integer) {
                        EActivityStartHelper.build(mActivity, MainActivity.class)
                                .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation();
                        return false;
                    }
                });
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
                // INVISIBLE rather than GONE keeps the clear icon's space, so the layout does not
                // shift as the text empties.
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
            // The null check keeps this from failing if the field was never assigned.
            EKeyboardUtils.hideSoftInput(mTvName);
        }
    }

    /**
     * The server grid adapter is set to single-select mode, and getSelected returns the first
     * entry of getSelection() as the chosen server.
     */
    class MyAdapter extends EBaseRecyclerAdapter<ServerInfo> {

        public MyAdapter(List<ServerInfo> beans) {
            super(beans, R.layout.item_text_center);
            setAutoSelect(true);
            setSingleSelectMode(true);
            setCanAntiSelect(false);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            // The selected server shows white text on a yellow rounded background and the others
            // gray on white. Both branches set values, so recycled holders never keep a stale
            // style.
            holder.setTextColorRes(R.id.tv_name, isSelected(position) ? R.color.white : R.color.text_music_gray);
            holder.setBackgroundRes(R.id.tv_name, isSelected(position) ? R.drawable.shape_bg_yellow_round : R.drawable.shape_bg_white_round);
        }

        public ServerInfo getSelected() {
            return getSelection().get(0);
        }
    }
}
