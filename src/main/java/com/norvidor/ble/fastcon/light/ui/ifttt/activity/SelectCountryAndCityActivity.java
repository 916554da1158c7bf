/*
 * Walks the user from country to province to city with fragments inside one activity, saves the
 * chosen location to storage and returns it to the caller. Without an INTENT_COUNTRY extra it
 * starts at the country list; with one, it starts at the province list for that country. Later
 * steps replace the body fragment and are pushed on the back stack, so back() pops one step at a
 * time and leaves the activity only from the first step. The search path goes through
 * SearchCountryActivity and ends in the same onAddressSelected.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CityInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CountryInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.LocationBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.ProvincesInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.fragment.CitySelectFragment;
import com.norvidor.ble.fastcon.light.ui.ifttt.fragment.CountrySelectFragment;
import com.norvidor.ble.fastcon.light.ui.ifttt.fragment.ProvinceSelectFragment;

public class SelectCountryAndCityActivity extends ETitleActivity {

    /**
     * The search screen forwards a nested picker's RESULT_OK intent, which arrives here under this
     * code.
     */
    protected static final int REQ_SELECT_COUNTRY = 100;

    @Override
    protected int provideLayout() {
        return 0;
    }

    @Override
    protected void initData() {}

    @Override
    protected void initView() {

        setTitle(getString(R.string.ifttt_select_country_or_regin));
        FragmentManager fragmentManager = getSupportFragmentManager();
        CountryInfo countryInfo = getIntent().getParcelableExtra("INTENT_COUNTRY");
        if(countryInfo == null){
            CountrySelectFragment countrySelectFragment = new CountrySelectFragment();
            fragmentManager.beginTransaction().add(R.id.body, countrySelectFragment).commit();
        }else{
            Bundle bundle = new Bundle();
            bundle.putParcelable("INTENT_ADDRESS", countryInfo);
            ProvinceSelectFragment provinceSelectFragment = new ProvinceSelectFragment();
            provinceSelectFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.body, provinceSelectFragment).commit();
        }

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void back() {
        // Each entry is one step pushed by the to-select methods; when none remain, the base back
        // handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.back();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_SELECT_COUNTRY && resultCode == RESULT_OK) {
            // On the nested path the location is saved twice and both activities finish: for
            // example, a country with provinces picked through search makes the nested picker save
            // and return, then this call saves the same location again and closes this one.
            onAddressSelected(data.getParcelableExtra("INTENT_COUNTRY"), data.getParcelableExtra("INTENT_PROVINCES"),
                    data.getParcelableExtra("INTENT_CITY"));
        }
    }

    public void onSearchCountryActivity() {
        Intent intent = new Intent(this, SearchCountryActivity.class);
        startActivityForResult(intent, REQ_SELECT_COUNTRY);
    }

    public void onAddressSelected(CountryInfo bean, ProvincesInfo provincesInfo, CityInfo cityInfo){
        LocationBean location = new LocationBean(bean, provincesInfo, cityInfo);
        // Saved before returning because IftttTimeSunActivity reads the city from storage, not
        // from this result intent.
        StorageHelper.saveIftttCurCity(location);

        Intent re = new Intent();
        re.putExtra("INTENT_COUNTRY", bean);
        re.putExtra("INTENT_PROVINCES", provincesInfo);
        re.putExtra("INTENT_CITY", cityInfo);

        setResult(RESULT_OK, re);
        finish();
    }

    public void toSelectProvincePageFragment(CountryInfo bean) {
        Bundle bundle = new Bundle();
        // The province fragment gets the country under INTENT_ADDRESS, while the city fragment
        // below gets it under INTENT_COUNTRY together with INTENT_PROVINCES.
        bundle.putParcelable("INTENT_ADDRESS", bean);
        ProvinceSelectFragment provinceSelectFragment = new ProvinceSelectFragment();
        provinceSelectFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.body, provinceSelectFragment).commit();
    }

    public void toSelectCityPageFragment(CountryInfo countryInfo, ProvincesInfo provincesInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_COUNTRY", countryInfo);
        bundle.putParcelable("INTENT_PROVINCES", provincesInfo);
        CitySelectFragment citySelectFragment = new CitySelectFragment();
        citySelectFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.body, citySelectFragment).commit();
    }
}
