/*
 * Edits one device's strip settings (bead count, IC type and colour order) and saves them to local
 * storage. initData requires a device or a group and loads the option labels. refreshView shows
 * the device's stored values, the listeners change the in-memory settings bean, and the save
 * button writes the bean back into the device's extend info. Nothing is sent to the light here;
 * these are the fields DazzleModeActivity passes into its commands. Without a device the bean
 * stays null, so every editor returns early and save does nothing.
 */
package com.norvidor.ble.fastcon.light.ui.dazzlemode;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VLightDazzleBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

public class DazzleParamActivity extends ETitleActivity {


    public static final String  FLAG_DATA  = "FLAG_DATA";
    /**
     * Here FLAG_GROUP carries a parcelable group object, unlike the int stored under the same key
     * in DazzleModeActivity.
     */
    public static final String  FLAG_GROUP = "FLAG_GROUP";

    @SuppressWarnings("ALL")
    private FixedGroupInfo  mGroup;
    private VLightDazzleBean mLightDazzleBean;
    private LinearLayout     mLlNumber;
    private LinearLayout     mLlIcType;
    private LinearLayout     mLlRgbSort;
    private TextView         mTvNumber;
    private TextView         mTvIcType;
    private TextView         mTvRgbSort;
    /**
     * Option labels; ic_type and beads_sort are used directly as indexes into these arrays.
     */
    private String[]         mIcTypeArray  = null;
    private String[]         mRgbSortArray = null;
    private TextView         mTvSave;
    private DeviceInfo       mDevInfo;


    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mGroup = getIntent().getParcelableExtra(FLAG_GROUP);
        // Leaves when neither extra is present; the return stops the rest of initData.
        if (mGroup == null && mDevInfo == null) {
            finish();
            return;
        }
        if (mDevInfo != null) {
            // Replaces the intent copy with the device fetched by did, so editing starts from its
            // current stored settings.
            mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
        }
        mIcTypeArray = getResources().getStringArray(R.array.light_dazzle_ic_list);
        mRgbSortArray = getResources().getStringArray(R.array.light_dazzle_rgb_list);
    }


    @Override
    protected void initView() {
        setTitle(getString(R.string.common_param_setting));
        mLlNumber = (LinearLayout) findViewById(R.id.ll_number);
        mLlIcType = (LinearLayout) findViewById(R.id.ll_ic);
        mLlRgbSort = (LinearLayout) findViewById(R.id.ll_rgb_sort);
        mTvNumber = (TextView) findViewById(R.id.tv_number);
        mTvIcType = (TextView) findViewById(R.id.tv_ic);
        mTvRgbSort = (TextView) findViewById(R.id.tv_rgb_sort);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        refreshView();

    }

    private void refreshView() {
        // finish() does not stop code already running, so this repeats the guard from initData.
        if (mGroup == null && mDevInfo == null) {
            finish();
            return;
        }
        if (mDevInfo != null) {
            mLightDazzleBean = mDevInfo.parseExtendInfo().lightDazzle;
            if(mLightDazzleBean==null){
                // With no stored settings the bean stays null, and every editor and the save
                // button do nothing.
                return;
            }
            // An ic_type or beads_sort outside its label array throws here. The exception is
            // caught and printed, and that label and any after it keep their layout text; the bead
            // count is already shown by then.
            try {
                mTvNumber.setText(String.valueOf(mLightDazzleBean.beads_number));
                mTvIcType.setText(mIcTypeArray[mLightDazzleBean.ic_type]);
                mTvRgbSort.setText(mRgbSortArray[mLightDazzleBean.beads_sort]);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_dazzle_param;
    }

    @Override
    protected void setListener() {
        mLlIcType.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mLightDazzleBean == null) {
                    return;
                }
                BLListAlert.showAlert(mActivity, mIcTypeArray, new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int index) {
                        // Only the in-memory bean changes; the save button persists it.
                        mLightDazzleBean.ic_type = index;
                        mTvIcType.setText(mIcTypeArray[index]);
                    }
                });
            }
        });

        mLlRgbSort.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mLightDazzleBean == null) {
                    return;
                }
                BLListAlert.showAlert(mActivity, mRgbSortArray, new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int index) {
                        mLightDazzleBean.beads_sort = index;
                        mTvRgbSort.setText(mRgbSortArray[index]);
                    }
                });
            }
        });

        mLlNumber.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                showNumberDialog();
            }
        });

        mTvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Saves only when there is a device. The edited bean replaces lightDazzle in a
                // freshly parsed extend info, which is stored before the screen closes.
                if (mDevInfo != null) {
                    DevExtendInfoBean extendInfo = mDevInfo.parseExtendInfo();
                    extendInfo.lightDazzle = mLightDazzleBean;
                    mDevInfo.modifyExtend(extendInfo);
                    StorageHelper.devCreateOrUpdate(mDevInfo);
                    back();
                }
            }
        });
    }

    private void showNumberDialog() {
        if (mLightDazzleBean == null) {
            return;
        }
        View alertView = getLayoutInflater().inflate(R.layout.view_wheel_dialog, null);
        final NumberPicker pickerView = (NumberPicker) alertView.findViewById(R.id.wheel_count);
        TextView tvConfirm = (TextView) alertView.findViewById(R.id.tv_save);
        // Bead count choices run from 10 to 2400.
        pickerView.setMaxValue(2400);
        pickerView.setMinValue(10);
        pickerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pickerView.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Plain decimal digits, with Locale.ENGLISH so the device locale cannot change
                // them.
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });
        pickerView.setValue(mLightDazzleBean.beads_number);
        final Dialog alert = EBottomAlert.createAlert(mActivity, alertView);
        tvConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                    // Only confirm copies the wheel value into the bean. Closing the dialog any
                    // other way leaves the count unchanged.
                    mLightDazzleBean.beads_number = pickerView.getValue();
                    mTvNumber.setText(String.valueOf(mLightDazzleBean.beads_number));
                    alert.dismiss();
            }
        });
        EBottomAlert.showFullBottom(alert);
    }


}
