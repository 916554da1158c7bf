/*
 * Lets the user find a country by typing, then returns it to the caller either directly or after a
 * province and city are chosen. Every text change runs refreshView, which refills the one list
 * shared with the adapter from the singleton provider's search. Tapping a result checks whether
 * the country has provinces. If it has none, the country alone is returned. Otherwise
 * SelectCountryAndCityActivity is opened at its province step and its RESULT_OK intent is
 * forwarded unchanged.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CountryInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.ProvincesInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.CountryContentProvider;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchCountryActivity extends ETitleActivity {

    private LinearLayout          mLlSearchBar;
    private BLInputTextView       mEtSearchContent;
    private TextView              mBtnCancel;
    private RecyclerView          mRcvSearchProduct;
    private TextView              mTvSerarchEmpty;
    private SearchCountryAdapter  mSearchCountryAdapter;
    private CountryContentProvider mCountryContentProvider;

    /**
     * The same list instance is handed to the adapter, so it must be changed in place with clear
     * and addAll rather than reassigned, or the adapter would keep showing old rows while item
     * clicks index the new list.
     */
    private List<CountryInfo> mCountryList            = new ArrayList<>();
    /**
     * Local request code for the nested picker, distinct from the code that picker uses when it
     * opens this screen.
     */
    private static final int  REQ_SELECT_COUNTRY = 120;

    @Override
    protected int provideLayout() {
        return R.layout.activity_account_country_search;
    }

    @Override
    protected void initData() {
        mCountryContentProvider = CountryContentProvider.getInstance();
        // The provider is loaded here, before any text change can call searchCountry.
        mCountryContentProvider.initData(null);
    }

    @Override
    protected void initView() {

        setTitle(getString(R.string.ifttt_select_country_or_regin));

        mLlSearchBar = findViewById(R.id.ll_search_bar);
        mEtSearchContent = findViewById(R.id.et_search_content);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mTvSerarchEmpty = findViewById(R.id.tv_serarch_empty);

        mRcvSearchProduct = findViewById(R.id.rcv_search_product);
        mRcvSearchProduct.setLayoutManager(new LinearLayoutManager(this));
        mSearchCountryAdapter = new SearchCountryAdapter(mCountryList);

        mRcvSearchProduct.setAdapter(mSearchCountryAdapter);

    }

    @Override
    protected void setListener() {

        mBtnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                back();
            }
        });

        mEtSearchContent.addTextChangedListener(new BLInputTextView.TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshView(s.toString());
            }
        });

        mSearchCountryAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                selectCountry(mCountryList.get(position));
            }
        });
    }

    private void refreshView(String key) {

        // An empty query shows no rows and no empty-result tip, so the tip appears only when a
        // non-empty query matches nothing.
        if (TextUtils.isEmpty(key)) {
            mCountryList.clear();
            mTvSerarchEmpty.setVisibility(View.GONE);
        } else {
            ArrayList<CountryInfo> result = mCountryContentProvider.searchCountry(key);
            mCountryList.clear();
            mCountryList.addAll(result);
            mTvSerarchEmpty.setVisibility(mCountryList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // The list is hidden whenever there are no rows, both for an empty query and for a query
        // with no matches.
        mRcvSearchProduct.setVisibility(mCountryList.isEmpty() ? View.GONE : View.VISIBLE);
        mSearchCountryAdapter.notifyDataSetChanged();
    }

    private void selectCountry(CountryInfo country) {

        if(country != null){

            List<ProvincesInfo> provinceList = mCountryContentProvider.queryProvinceList(country.getCode());

            // A null or empty province list means there is nothing further to choose, so only
            // INTENT_COUNTRY is returned and the province and city extras the caller reads come
            // back null.
            if(provinceList == null || provinceList.isEmpty()){

                Intent re = new Intent();
                re.putExtra("INTENT_COUNTRY", country);

                setResult(RESULT_OK, re);
                back();

                return;
            }

            Intent intent = new Intent();
            intent.putExtra("INTENT_COUNTRY", country);
            intent.setClass(this, SelectCountryAndCityActivity.class);
            // Because INTENT_COUNTRY is set, the opened picker starts at its province step rather
            // than at its country list.
            startActivityForResult(intent, REQ_SELECT_COUNTRY);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SELECT_COUNTRY && resultCode == RESULT_OK) {
            // The nested picker's intent already holds the country, province and city, so it is
            // passed back as is; a cancelled pick leaves this screen open for another search.
            setResult(RESULT_OK , data);
            back();
        }
    }

    public class SearchCountryAdapter extends EBaseRecyclerAdapter<CountryInfo> {

        public SearchCountryAdapter(List<CountryInfo> dataList) {
            super(dataList);
        }

        @Override
        protected int layoutId(int viewType) {
            return R.layout.item_search_country_list;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            CountryInfo countryInfo = getItem(position);
            holder.setText(R.id.address_view, countryInfo.getCountry());
            // Only the country name is shown; the code view in the item layout is hidden.
            holder.setVisible(R.id.address_code_view, false);
        }
    }

}
