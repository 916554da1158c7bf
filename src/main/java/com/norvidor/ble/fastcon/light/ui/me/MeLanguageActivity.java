/*
 * Lets the user pick the app language from a list, then restarts the app so the choice takes
 * effect. initData builds twelve candidate LangBean entries and keeps all of them or a subset,
 * depending on BuildConfig.LANG. initView marks the stored language as selected in MyAdapter.
 * Choosing a row saves its id through StorageHelper and posts an EventRoomListChange. It then
 * relaunches SplashActivity in a fresh task and finishes this screen.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.BuildConfig;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.LangBean;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.SplashActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeLanguageActivity extends ETitleActivity {

    private RecyclerView mRvContent;
    private TextView     mTvTip;

    private List<LangBean> mLangList = new ArrayList<>();
    private MyAdapter      mAdapter;

    /**
     * These ids are stored by saveLang on selection and are matched case-insensitively against
     * readLang to find the current row.
     */
    public static final String ID_RU = "ru";
    public static final String ID_DE = "de";
    public static final String ID_IT = "it";
    public static final String ID_JA = "ja";
    public static final String ID_FR = "fr";
    public static final String ID_ES = "es";
    public static final String ID_KO = "ko";
    public static final String ID_VI = "vi";
    public static final String ID_AR = "ar";
    public static final String ID_EN = "en";
    public static final String ID_ZH = "zh-cn";
    public static final String ID_ZH_TW = "zh-tw";
    public static final String ID_PT = "pt";
    public static final String ID_TR = "tr";
    public static final String ID_TH = "th";

    @Override
    protected void initData() {
        setTitle(R.string.me_language);
        mLangList.clear();

        // The order added here is the order shown, because the filtering below keeps list order.
        List<LangBean> langs = new ArrayList<>();
        langs.add(new LangBean(ID_EN, getString(R.string.me_lang_english)));
        langs.add(new LangBean(ID_ZH, getString(R.string.me_lang_chinese)));
        langs.add(new LangBean(ID_ZH_TW, getString(R.string.me_lang_zh_tw)));
        langs.add(new LangBean(ID_RU, getString(R.string.me_lang_ru)));
        langs.add(new LangBean(ID_DE, getString(R.string.me_lang_de)));
        langs.add(new LangBean(ID_IT, getString(R.string.me_lang_it)));
        langs.add(new LangBean(ID_JA, getString(R.string.me_lang_ja)));
        langs.add(new LangBean(ID_FR, getString(R.string.me_lang_fr)));
        langs.add(new LangBean(ID_ES, getString(R.string.me_lang_es)));
        langs.add(new LangBean(ID_KO, getString(R.string.me_lang_ko)));
        langs.add(new LangBean(ID_VI, getString(R.string.me_lang_vi)));
        langs.add(new LangBean(ID_AR, getString(R.string.me_lang_ar)));

        if (TextUtils.isEmpty(BuildConfig.LANG)) {
            // 未定义语言，全部语言显示
            mLangList.addAll(langs);
        } else {
            // 根据APP编译环境语言显示
            for (LangBean lang : langs) {
                // This is a substring match; for example, a LANG of "en,de" keeps only the English
                // and German rows, in that order.
                if (BuildConfig.LANG.contains(lang.id)) {
                    mLangList.add(lang);
                }
            }
        }
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_content);
        mTvTip = findViewById(R.id.tv_tip);
        // INVISIBLE hides the tip but keeps its layout space.
        mTvTip.setVisibility(View.INVISIBLE);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mLangList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 7, 7));
        mRvContent.setAdapter(mAdapter);

        for (int i = 0; i < mLangList.size(); i++) {
            // A stored "EN" matches "en". If no id matches, including when nothing is stored, the
            // loop ends without calling select, and the adapter's default index 0 marks the first
            // row.
            if (mLangList.get(i).id.equalsIgnoreCase(StorageHelper.readLang())) {
                mAdapter.select(i);
                break;
            }
        }

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                mAdapter.select(position);
                // The choice is saved before the restart so the relaunched app can read it from
                // storage.
                StorageHelper.saveLang(mAdapter.getItem(position).id);
                EventBus.getDefault().post(new EventRoomListChange(false));
                // NEW_TASK with CLEAR_TASK removes the existing task, so no screen built with the
                // old language stays on the back stack; finish also ends this one.
                EActivityStartHelper.build(mActivity, SplashActivity.class).addFlag(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                MeLanguageActivity.this.finish();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    @Override
    protected void setListener() {

    }

    class MyAdapter extends EBaseRecyclerAdapter<LangBean> {

        /**
         * Index into mLangList of the checked row; it stays 0 until select is called, so the first
         * row shows as selected by default.
         */
        private int mSelectedIndex = 0;

        public MyAdapter() {
            super(mLangList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Only the row at mSelectedIndex gets the check icon at the end; passing 0 for the
            // other rows clears a check left on a recycled view.
            holder.setText(R.id.tv_name, getItem(position).val);
            ((TextView) holder.get(R.id.tv_state)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, position == mSelectedIndex ? R.mipmap.icon_selected : 0, 0);
        }

        public void select(int position) {
            mSelectedIndex = position;
            // A full refresh rebinds both the previously selected row and the newly selected one.
            notifyDataSetChanged();
        }

        public int getSelected() {
            return mSelectedIndex;
        }
    }
}
