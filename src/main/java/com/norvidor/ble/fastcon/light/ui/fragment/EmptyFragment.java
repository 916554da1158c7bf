/*
 * Shows a screen with buttons to add a device or scan a code, a family-switching title and a
 * banner for alert text. StorageHelper supplies the family list, the current family and cached
 * alert messages. EventBus registration is tied to onStart and onStop, so EventAlert only arrives
 * while the views from onCreateView exist. The title name is filled in on resume, but only once
 * PrivacyDialogHelper reports its dialog has been shown.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.helper.FamilySwitchHelper;
import com.norvidor.ble.fastcon.light.helper.PrivacyDialogHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddPreActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventAlert;
import com.norvidor.ble.fastcon.light.ui.scan.activity.CaptureBaseActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.FamilyPopup;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmptyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView mBtAddDev;
    private TextView mBtQr;
    private TextView mTvDate;
    private TextView mTvTopPop;

    public EmptyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EmptyFragment.
     */
    public static EmptyFragment newInstance(String param1, String param2) {
        EmptyFragment fragment = new EmptyFragment();
        Bundle        args     = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_empty, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBtAddDev = view.findViewById(R.id.bt_add_dev);
        mBtQr = view.findViewById(R.id.bt_qr);
        mTvDate = view.findViewById(R.id.tv_smile);
        mTvTopPop = view.findViewById(R.id.tv_top_pop);

        // When StorageHelper.isPhoneB is true, the add button is hidden, leaving scanning as the
        // only action.
        if (StorageHelper.isPhoneB()) {
            mBtAddDev.setVisibility(View.GONE);
        }

        mTvDate.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0);
        mTvDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Read fresh on each click; the popup's click position indexes into this same
                // list.
                List<FamilyBean> familyList = StorageHelper.readAllFamilyList();
                FamilyPopup      popup      = new FamilyPopup(getActivity(), familyList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        FamilySwitchHelper.switchFamily(getActivity(), familyList.get(position));
                    }
                });
                popup.show(mTvDate);
            }
        });

        mBtAddDev.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(getActivity(), DevAddPreActivity.class)
                                    .navigation();
            }
        });
        mBtQr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {

                EActivityStartHelper.build(getActivity(), CaptureBaseActivity.class)
                                    .navigation();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here rather than in onCreate keeps events from reaching the fragment before
        // its views are bound or after it stops being visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until PrivacyDialogHelper reports its dialog as shown, the stored family is not read and
        // the title keeps its layout text.
        if (mTvDate != null && PrivacyDialogHelper.isHasShowDialog()) {
            FamilyBean familyBean = StorageHelper.readCurrentFamilyGlobal();
            mTvDate.setText(familyBean.name);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAlert event) {
        // The message comes from StorageHelper based on this event. A null or empty result hides
        // the banner, and any other text shows it.
        String alertMsg = StorageHelper.getCachedAlertMsg(event);
        if (!TextUtils.isEmpty(alertMsg)) {
            mTvTopPop.setVisibility(View.VISIBLE);
            mTvTopPop.setText(alertMsg);
        } else {
            mTvTopPop.setVisibility(View.GONE);
        }
    }
}
