/*
 * First step of the location picker: lists countries grouped in a FastSlideGroupListView with
 * search. Data comes from the shared CountryContentProvider, whose initData callback shows a
 * progress dialog at start and, on success, fills the list. Tapping a country with provinces asks
 * SelectCountryAndCityActivity to open the province page; a country without them is chosen at
 * once. Tapping the search field hands over to the activity's search screen.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.BaseFragment;
import com.norvidor.ble.fastcon.light.ui.ifttt.activity.SelectCountryAndCityActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CountryInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.ProvincesInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.CountryContentProvider;
import com.norvidor.ble.fastcon.light.ui.ifttt.view.fastslideview.FastSlideGroupListView;
import com.norvidor.ble.fastcon.light.ui.ifttt.view.fastslideview.FastSlideListView;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountrySelectFragment extends BaseFragment implements FastSlideListView.OnItemClickListener {

    private CountryContentProvider mCountryContentProvider;
    private FastSlideGroupListView mCountryListView;
    private BLProgressDialog mProgressDialog;
    private TextView mETSearchContent;


    public CountrySelectFragment() {
    }


    @Override
    public int provideLayout() {
        return R.layout.country_select_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        // Created before initData is called, since onStartLoadData shows it.
        mProgressDialog = BLProgressDialog.createDialog(getActivity());
        setListener();
        //加载国家省市区列表,刚进入页面数据可能还没加载完毕
        mCountryContentProvider = CountryContentProvider.getInstance();
        mCountryContentProvider.initData(new CountryContentProvider.OnCountryDataLoadLister() {
            @Override
            public void onStartLoadData() {
                mProgressDialog.show();
            }

            @Override
            public void onLoadSuccess(HashMap<String, ArrayList<CountryInfo>> handledData) {
                // The load may finish after the fragment has left its activity; returning here
                // avoids touching a detached fragment.
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                initView(handledData);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
    }

    private void findView(View rootView) {
        mCountryListView = rootView.findViewById(R.id.fast_slide_list_view);
        mETSearchContent = rootView.findViewById(R.id.et_search_content);

    }

    private void setListener() {
        // The search field only reacts to clicks and delegates to the activity; its text is not
        // read here.
        mETSearchContent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                ((SelectCountryAndCityActivity)getActivity()).onSearchCountryActivity();
            }
        });
    }

    private void initView(HashMap<String, ArrayList<CountryInfo>> handledData) {
        mCountryListView.setShowScroll(false);
        mCountryListView.init(this.getActivity(), handledData, new FastSlideGroupListView.OnFastSlideDataLister<CountryInfo>() {
            @Override
            public String itemText(CountryInfo obj) {
                return obj.getCountry();
            }

            @Override
            public boolean matchSearch(CountryInfo obj, String constraint) {

                // Case-insensitive substring match on pinyin or country name; an empty query
                // matches every country. For example "ger" matches "Germany" because both sides
                // are upper-cased to "GER" and "GERMANY".
                return TextUtils.isEmpty(constraint)
                        || (obj.getPinyin() != null && obj.getPinyin().toUpperCase().contains(constraint.toUpperCase()))
                        || (obj.getCountry() != null && obj.getCountry().toUpperCase().contains(constraint.toUpperCase()));
            }
        });
        // Set after init so the list's clicks arrive in onItemClick below.
        mCountryListView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(FastSlideListView fastSlideView, View view, int groupPosition, int childPosition) {
        // Only non-negative child positions select a country; any other tap is ignored.
        if (childPosition >= 0) {
            CountryInfo countryInfo = (CountryInfo) mCountryListView.getItem(groupPosition, childPosition);
            if (countryInfo==null){
                return;
            }else {
                // A null or empty province list counts as no provinces, which also keeps
                // ProvinceSelectFragment from being opened with nothing to list.
                List<ProvincesInfo> provincesInfos = mCountryContentProvider.queryProvinceList(countryInfo.getCode());
                if (provincesInfos==null||provincesInfos.isEmpty()){
                    //没有省份，直接选定国家
                    ((SelectCountryAndCityActivity)getActivity()).onAddressSelected(countryInfo,null,null);
                }else {
                    //进入二级列表
                    ((SelectCountryAndCityActivity)getActivity()).toSelectProvincePageFragment(countryInfo);
                }
            }
        }
    }

}
