/*
 * Third step of the country, province, city picker. onCreate takes the country and province from
 * the fragment arguments, onViewCreated loads their cities from the shared CountryContentProvider,
 * appends an extra "other" entry and binds the list, and a tap sends country, province and the
 * tapped city to the hosting SelectCountryAndCityActivity. The adapter and the click handler share
 * mCityList, so a list position indexes both.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.BaseFragment;
import com.norvidor.ble.fastcon.light.ui.ifttt.activity.SelectCountryAndCityActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CityInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CountryInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.ProvincesInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.CountryContentProvider;
import com.norvidor.ble.fastcon.light.view.OnSingleItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CitySelectFragment extends BaseFragment {

    private ListView mCityListView;
    private CityAdapter mCityAdapter;
    private List<CityInfo> mCityList = new ArrayList<>();
    private CountryContentProvider mCountryContentProvider;
    private CountryInfo mCountryInfo;
    private ProvincesInfo mProvinceInfo;

    public CitySelectFragment() {
    }


    @Override
    public int provideLayout() {
        return R.layout.province_selsect_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both fields stay null and initView fails on getCode, so the fragment
        // must be created with both keys set.
        if (bundle != null) {
            mCountryInfo = bundle.getParcelable("INTENT_COUNTRY");
            mProvinceInfo = bundle.getParcelable("INTENT_PROVINCES");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCountryContentProvider = CountryContentProvider.getInstance();
        mCityListView = view.findViewById(R.id.listview);
        // The listener reads mCityList only when a row is tapped, so attaching it before the list
        // is filled is harmless.
        setListener();
        initView();
    }

    /**
     * Left empty; setup happens in the private initView() called from onViewCreated.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
    }

    private void setListener(){
        mCityListView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void doOnClick(AdapterView<?> parent, View view, int position, long id) {
                ((SelectCountryAndCityActivity)getActivity()).onAddressSelected(mCountryInfo,mProvinceInfo,mCityList.get(position));
            }
        });
    }

    private void initView() {
        mCityList.addAll(mCountryContentProvider.queryCityList(mCountryInfo.getCode(),mProvinceInfo.getCode()));
        // Appended after the queried cities, so it is always the last row; its code is the fixed
        // text "Other areas", its label comes from a string resource, and tapping it passes this
        // object like any other city.
        CityInfo cityInfo = new CityInfo();
        cityInfo.setCode("Other areas");
        cityInfo.setCity(getString(R.string.dev_type_other));
        mCityList.add(cityInfo);
        mCityAdapter = new CityAdapter(getActivity(),mCityList);
        mCityListView.setAdapter(mCityAdapter);
    }

    private class CityAdapter extends ArrayAdapter<CityInfo>{
        public CityAdapter(Context context, List<CityInfo> objects) {
            // Resource id 0 is never used for inflation because getView builds each row itself.
            super(context, 0,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row caches its TextView in a tag, a reused row fetches it
            // back, and only the city name is set.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_country_list_layout, null);
                viewHolder.addressView = convertView.findViewById(R.id.address_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.addressView.setText(getItem(position).getCity());

            return convertView;
        }

        private class ViewHolder{
            TextView addressView;
        }
    }
}
