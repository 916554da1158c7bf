/*
 * Second step of the location picker: shows the provinces of the country passed in the arguments
 * under the key "INTENT_ADDRESS", plus a trailing "other" entry. A tap asks CountryContentProvider
 * whether that province has cities; if so SelectCountryAndCityActivity opens the city page with
 * the country and province, otherwise the country and province are chosen directly with no city.
 * Position in mProvincesList is the index used by both the adapter and the click handler.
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
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CountryInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.ProvincesInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.CountryContentProvider;
import com.norvidor.ble.fastcon.light.view.OnSingleItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ProvinceSelectFragment extends BaseFragment {

    private ListView mProvinceListView;
    private ProvinceAdapter mProvinceAdapter;
    private List<ProvincesInfo> mProvincesList = new ArrayList<>();
    private CountryContentProvider mCountryContentProvider;
    private CountryInfo mCountryInfo;

    public ProvinceSelectFragment() {
    }


    @Override
    public int provideLayout() {
        return R.layout.province_selsect_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments mCountryInfo stays null and both initView and the click handler fail
        // on getCode, so the fragment must be created with this key.
        if (bundle != null) {
            mCountryInfo = bundle.getParcelable("INTENT_ADDRESS");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCountryContentProvider = CountryContentProvider.getInstance();
        mProvinceListView = view.findViewById(R.id.listview);
        setListener();
        initView();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
    }

    private void setListener() {
        mProvinceListView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void doOnClick(AdapterView<?> parent, View view, int position, long id) {
                //查询省份是否有下一级，如果有，跳转，没有,直接选定
                if (mCountryContentProvider.containCityList(mCountryInfo.getCode(), mProvincesList.get(position).getCode())) {
                    ((SelectCountryAndCityActivity) getActivity()).toSelectCityPageFragment(mCountryInfo, mProvincesList.get(position));
                } else {
                    ((SelectCountryAndCityActivity) getActivity()).onAddressSelected(mCountryInfo, mProvincesList.get(position), null);
                }

            }
        });
    }

    private void initView() {
        // CountrySelectFragment opens this page only when this query returned a non-empty list, so
        // addAll does not receive null on that path.
        mProvincesList.addAll(mCountryContentProvider.queryProvinceList(mCountryInfo.getCode()));
        // Synthetic last row with no city list and the fixed code "Other areas"; a tap on it goes
        // through the same containCityList check as a real province.
        ProvincesInfo provincesInfo = new ProvincesInfo();
        provincesInfo.setCitys(null);
        provincesInfo.setCode("Other areas");
        provincesInfo.setProvince(getString(R.string.dev_type_other));
        mProvincesList.add(provincesInfo);
        mProvinceAdapter = new ProvinceAdapter(getActivity(), mProvincesList);
        mProvinceListView.setAdapter(mProvinceAdapter);
    }

    private class ProvinceAdapter extends ArrayAdapter<ProvincesInfo> {
        public ProvinceAdapter(Context context, List<ProvincesInfo> objects) {
            // Resource id 0 is unused because getView inflates each row itself.
            super(context, 0, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows cache their TextView in a tag; recycled rows reuse it, and only the
            // province name is set.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_country_list_layout, null);
                viewHolder.addressView = convertView.findViewById(R.id.address_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.addressView.setText(getItem(position).getProvince());

            return convertView;
        }

        private class ViewHolder {
            TextView addressView;
        }
    }
}
