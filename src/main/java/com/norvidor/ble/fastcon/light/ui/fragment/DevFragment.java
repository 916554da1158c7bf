/*
 * Shows the current family's rooms as tabs over a ViewPager of per-room pages, with a title bar
 * for switching family and floor and a menu for adding devices, scenes, groups or automations. The
 * shared mRoomList backs the pager adapter, and loadRoom refills it from BLEControlHelper and then
 * notifies the adapter. When the user picks a page, the room goes into RoomCacheHelper tagged with
 * this fragment's hashCode. An EventRoomSelected from elsewhere moves the pager without writing
 * back. EventBus stays registered from onCreate to onDestroy, so null checks on views and the
 * adapter guard events that arrive before onCreateView.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FamilySwitchHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.NewSceneHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.adapter.RoomDevViewPageAdapter;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddPreActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFloorChanged;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListLoaded;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSelected;
import com.norvidor.ble.fastcon.light.ui.group.GroupEditNameActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.NewIftttHelper;
import com.norvidor.ble.fastcon.light.ui.room.RoomManageActivity;
import com.norvidor.ble.fastcon.light.ui.scan.activity.CaptureBaseActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.AddMenuPopup;
import com.norvidor.ble.fastcon.light.view.FamilyPopup;
import com.norvidor.ble.fastcon.light.view.FloorPopup;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.tablayout.BLTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * [房间列表页]
 */
public class DevFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ImageView mIvMenu;
    private TextView  mTvDate;
    private TextView  mTvTopPop;
    private TextView  mTvFloor;
    private RelativeLayout mRlTitleBar;
    private RelativeLayout mRlRoomList;
    private BLTabLayout    mTlRoom;
    private ImageView      mIvSetting;
    private FrameLayout mFlDevice;
    private ViewPager   mVpDevice;
    /**
     * Handed to the pager adapter in initData and only cleared and refilled in place, never
     * reassigned. onPageSelected and onEvent(EventRoomSelected) index into it with pager
     * positions. As a field it outlives view recreation, so a rebuilt view may find it already
     * filled.
     */
    private List<RoomInfo>        mRoomList           = new ArrayList<>();
    private RoomDevViewPageAdapter mRoomViewPagerAdapter;

    public DevFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DevFragment.
     */
    public static DevFragment newInstance(String param1, String param2) {
        DevFragment fragment = new DevFragment();
        Bundle      args     = new Bundle();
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
        // Registered for the whole fragment lifetime rather than the view's, which is why the
        // handlers below tolerate missing views.
        EventBus.getDefault()
                .register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that a family switch or a change to StorageHelper.isPhoneB made
        // on another screen shows up when returning here.
        loadFamilyName();
        setupMenuIcon();
    }

    private void loadFamilyName() {
        // mTvDate is still null if onResume ever runs before onCreateView has bound the views.
        if (mTvDate != null) {
            FamilyBean familyBean = StorageHelper.readCurrentFamilyGlobal();
            mTvDate.setText(familyBean.name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dev, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        mRlTitleBar = view.findViewById(R.id.rl_title_bar);
        mIvMenu = view.findViewById(R.id.iv_menu);
        mTvDate = view.findViewById(R.id.tv_smile);
        mRlRoomList = view.findViewById(R.id.rl_room_list);
        mTlRoom = view.findViewById(R.id.tl_room);
        mIvSetting = view.findViewById(R.id.iv_setting);
        mFlDevice = view.findViewById(R.id.fl_device);
        mVpDevice = view.findViewById(R.id.vp_device);
        mTvTopPop = view.findViewById(R.id.tv_top_pop);
        mTvFloor = view.findViewById(R.id.tv_floor);

        // The end-side arrow drawable marks the family name as a dropdown.
        mTvDate.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0);
        mTvDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Read fresh on each click; the popup's click position indexes into this same
                // list, so both must stay in step.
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

        mTvFloor.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Floors are queried into a new list on each click. Choosing one stores its id,
                // which reloadFloor later resolves through readCurrentFloorRoomId, and updates the
                // label directly.
                List<RoomInfo> floorList = new ArrayList<>();
                StorageHelper.floorQueryAll(floorList);
                FloorPopup popup = new FloorPopup(getActivity(), floorList, false, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        RoomInfo selected = floorList.get(position);
                        StorageHelper.saveCurrentFloorRoomId(selected.getId());
                        mTvFloor.setText(selected.getName());
                    }
                });
                popup.show(mTvDate);
            }
        });

        mIvSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(getActivity(), RoomManageActivity.class)
                                    .navigation();
            }
        });
    }

    /**
     * Picks the menu behaviour from StorageHelper.isPhoneB. When it is true, the icon only opens
     * the scanner. Otherwise it opens AddMenuPopup, whose positions 0 to 4 map to: add device, new
     * scene, new group, new automation, scan. Because this is called from onResume, the click
     * listener is replaced each time.
     */
    private void setupMenuIcon() {
        if (mIvMenu == null) {
            return;
        }
        if (StorageHelper.isPhoneB()) {
            mIvMenu.setImageResource(R.mipmap.icon_scan);
            mIvMenu.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    EActivityStartHelper.build(getActivity(), CaptureBaseActivity.class)
                                        .navigation();
                }
            });
        } else {
            mIvMenu.setImageResource(R.mipmap.icon_dev_add);
            mIvMenu.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    AddMenuPopup menuPopup = new AddMenuPopup(getActivity(), new EBaseRecyclerAdapter.OnClickListener() {
                        @Override
                        public void onClick(int position, int id) {
                            switch (position) {
                                case 0:
                                    EActivityStartHelper.build(getActivity(), DevAddPreActivity.class)
                                                        .navigation();
                                    break;
                                case 1:
                                    NewSceneHelper.createSceneAndGoNext(getActivity());
                                    break;
                                case 2:
                                    // A null result from applyNewGroup is treated as no room for
                                    // another group and answered with the group_add_full toast;
                                    // only a non-null result opens the name editor.
                                    if (NewFixedGroupHelper.applyNewGroup("", 1) == null) {
                                        EToastUtils.show(R.string.group_add_full);
                                    } else {
                                        EActivityStartHelper.build(getActivity(), GroupEditNameActivity.class)
                                                            .navigation();
                                    }
                                    break;
                                case 3:
                                    NewIftttHelper.createAndGoNext(getActivity());
                                    break;
                                case 4:
                                    EActivityStartHelper.build(getActivity(), CaptureBaseActivity.class)
                                                        .navigation();
                                    break;
                            }
                        }
                    });
                    menuPopup.show(mIvMenu);
                }
            });
        }
    }

    /**
     * Order matters: the adapter must exist and be bound to the tabs before loadRoom notifies it.
     * The first room is seeded into RoomCacheHelper only if the list already holds rooms, for
     * example after view recreation. reloadFloor ends by calling loadRoom to fill the list.
     */
    private void initData() {
        mRoomViewPagerAdapter = new RoomDevViewPageAdapter(getChildFragmentManager(), mRoomList);
        mVpDevice.setAdapter(mRoomViewPagerAdapter);
        mTlRoom.setupWithViewPager(mVpDevice);
        if (!mRoomList.isEmpty()) {
            // Tagged with this fragment's hashCode, the same value onEvent(EventRoomSelected)
            // compares against event.fromHashCode to ignore its own selections.
            RoomCacheHelper.setRoomInfo(mRoomList.get(0), hashCode());
        }
        setVpListener(true);
        reloadFloor();
    }

    /**
     * Passing false detaches the listener so that a programmatic setCurrentItem does not fire
     * onPageSelected and echo the selection back into RoomCacheHelper.
     */
    private void setVpListener(boolean enable) {
        if (enable) {
            mVpDevice.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // position is a pager index into mRoomList, which is valid as long as the
                    // adapter was notified after the last refill.
                    RoomCacheHelper.setRoomInfo(mRoomList.get(position), DevFragment.this.hashCode());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            mVpDevice.setOnPageChangeListener(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomListLoaded event) {
        loadRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomSelected event) {
        if (event == null || event.roomInfo == null) {
            return;
        }
        // Selections published with this fragment's own hashCode were already applied by the
        // user's swipe, so they are skipped.
        if (hashCode() == event.fromHashCode) {
            ELogUtils.w("jyq_event", "onEvent EventRoomSelected, from current fragment, skip");
            return;
        }
        if (mVpDevice == null) {
            return;
        }
        //不更新缓存，此时不需要刷新界面
        try {
            // With the listener off, the pager jump below changes only the visible page, keeping
            // the cache untouched as the note above requires.
            setVpListener(false);
            // Rooms are matched by id. If no room in the list has the event's id, the pager stays
            // on its current page.
            for (int i = 0; i < mRoomList.size(); i++) {
                if (mRoomList.get(i)
                             .getId() == event.roomInfo.getId()) {
                    mVpDevice.setCurrentItem(i);
                    break;
                }
            }
            setVpListener(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list, has BLEControlHelper load rooms for the current activity, then copies its
     * getDevRoomList result into mRoomList. Called from initData via reloadFloor, from room-list
     * and floor change events, and from device changes.
     */
    private void loadRoom() {
        mRoomList.clear();
        BLEControlHelper.getInstance()
                        .loadRoom(getActivity());
        mRoomList.addAll(BLEControlHelper.getInstance()
                                         .getDevRoomList());
        // The adapter does not exist until onCreateView has run initData, so early events just
        // refill the list.
        if (mRoomViewPagerAdapter != null) {
            mRoomViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
    }

    /**
     * Shows the floor label only when the stored floor id resolves to a room, using that room's
     * name. Otherwise it hides the label. It then reloads rooms in every case, even before the
     * view exists.
     */
    private void reloadFloor() {
        if (mTvFloor != null) {
            RoomInfo selectedFloor = StorageHelper.roomQueryById(getActivity(), StorageHelper.readCurrentFloorRoomId());
            if (selectedFloor != null) {
                mTvFloor.setVisibility(View.VISIBLE);
                mTvFloor.setText(selectedFloor.getName());
            } else {
                mTvFloor.setVisibility(View.GONE);
            }
        }
        loadRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFloorChanged event) {
        ELogUtils.d("jyq_main", "dev-EventFloorChanged -->");
        reloadFloor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomListChange event) {
        reloadFloor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        // Ignored while detached, since loadRoom hands getActivity() to BLEControlHelper.
        if (!isAdded()) {
            return;
        }
        loadRoom();
    }
}
