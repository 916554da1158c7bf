/*
 * Shows the current family's rooms as tabs over a ViewPager of per-room scene pages, with
 * title-bar controls to switch family, pick a floor, open room management and add devices, scenes,
 * groups or IFTTT rules. The room list is one shared list: loadRoom refills it in place from
 * BLEControlHelper and tells the pager adapter, which holds the same list, to redraw. Page
 * selections are written to RoomCacheHelper tagged with this fragment's hashCode, and
 * EventRoomSelected moves the pager to the named room unless the event carries that same hashCode.
 * EventBus events for room, floor, device and alert changes trigger reloads. initView must run
 * before initData, because initData and reloadFloor use the bound views.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.norvidor.ble.fastcon.light.ui.adapter.RoomSceneViewPageAdapter;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddPreActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventAlert;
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
 * 场景页
 */
public class SceneFragment extends Fragment {

    /**
     * The same instance is handed to the pager adapter in initData, so it is only cleared and
     * refilled, never reassigned; a page index is always an index into this list.
     */
    private List<RoomInfo> mRoomList = new ArrayList<>();

    /**
     * Created in initData, so it is null until the view exists; loadRoom checks for that.
     */
    private RoomSceneViewPageAdapter mRoomViewPagerAdapter;

    private RelativeLayout mRlTitleBar;
    private ImageView mIvMenu;
    /**
     * mTvDate is bound to tv_smile and shows the current family name; tapping it opens the family
     * popup.
     */
    private TextView mTvDate, mTvFloor;
    /**
     * Banner for alert text from EventAlert; hidden when the cached message is empty.
     */
    private TextView mTvTopPop;
    private RelativeLayout mRlRoomList;
    private BLTabLayout mTlRoom;
    private ImageView mIvSetting;
    private FrameLayout mFlDevice;
    private ViewPager mVpDevice;

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments.
     */
    public static SceneFragment newInstance() {
        SceneFragment fragment = new SceneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's life, so
        // handlers can run before initView or initData have set the fields.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates fragment_dev; initView binds the fields that initData then uses.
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

        mTvDate.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0);
        mTvDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The family list is read again on each click so the popup matches storage; the
                // callback uses the popup position as an index into this same list.
                List<FamilyBean> familyList = StorageHelper.readAllFamilyList();
                new FamilyPopup(getActivity(), familyList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        FamilySwitchHelper.switchFamily(getActivity(), familyList.get(position));
                    }
                }).show(mTvDate);
            }
        });
        mTvFloor.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Floors are queried into a new list on each click. A choice saves the floor's id
                // and updates the label directly; the room tabs are reloaded only through
                // reloadFloor.
                ArrayList<RoomInfo> floorList = new ArrayList<>();
                StorageHelper.floorQueryAll(floorList);
                new FloorPopup(getActivity(), floorList, false, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        RoomInfo roomInfo = floorList.get(position);
                        StorageHelper.saveCurrentFloorRoomId(roomInfo.getId());
                        mTvFloor.setText(roomInfo.getName());
                    }
                }).show(mTvDate);
            }
        });

        // Also called from onResume, so the icon and its action follow the current isPhoneB value.
        setupMenuIcon();
        mIvSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(getActivity(), RoomManageActivity.class).navigation();
            }
        });
    }

    private void setupMenuIcon() {
        // Returns if the view has not been bound yet.
        if (null == mIvMenu) return;
        // When isPhoneB is true the icon opens the scanner directly; otherwise it opens the add
        // menu.
        if (StorageHelper.isPhoneB()) {
            mIvMenu.setImageResource(R.mipmap.icon_scan);
            mIvMenu.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    EActivityStartHelper.build(getActivity(), CaptureBaseActivity.class).navigation();
                }
            });
        } else {
            mIvMenu.setImageResource(R.mipmap.icon_dev_add);
            mIvMenu.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    new AddMenuPopup(getActivity(), new EBaseRecyclerAdapter.OnClickListener() {
                        @Override
                        public void onClick(int position, int id) {
                            // Positions 0 to 4 match the popup entries in order; any other
                            // position does nothing.
                            switch (position) {
                                case 0:
                                    //添加设备
                                    EActivityStartHelper.build(getActivity(), DevAddPreActivity.class).navigation();
                                    break;
                                case 1:
                                    //添加场景
                                    NewSceneHelper.createSceneAndGoNext(getActivity());
                                    break;
                                case 2:
                                    //添加固定分组
                                    if (NewFixedGroupHelper.applyNewGroup("", 1) == null) {
                                        EToastUtils.show(R.string.group_add_full);
                                    } else {
                                        EActivityStartHelper.build(getActivity(), GroupEditNameActivity.class).navigation();
                                    }
                                    break;
                                case 3:
                                    //添加IFTTT
                                    NewIftttHelper.createAndGoNext(getActivity());
                                    break;
                                case 4:
                                    //扫一扫
                                    EActivityStartHelper.build(getActivity(), CaptureBaseActivity.class).navigation();
                                    break;
                            }
                        }
                    }).show(mIvMenu);
                }
            });
        }
    }

    private void initData() {
        // The adapter gets mRoomList itself, so later in-place changes plus notifyDataSetChanged
        // are enough to update the pages.
        mRoomViewPagerAdapter = new RoomSceneViewPageAdapter(getChildFragmentManager(), mRoomList);
        mVpDevice.setAdapter(mRoomViewPagerAdapter);
        mTlRoom.setupWithViewPager(mVpDevice);
        // On a new instance the list is still empty at this point, because it is first filled by
        // reloadFloor below. The first room is cached only if the list already holds rooms from an
        // earlier load.
        if (!mRoomList.isEmpty()) {
            RoomCacheHelper.setRoomInfo(mRoomList.get(0), hashCode());
        }
        // The listener is attached before reloadFloor fills the list.
        setVpListener(true);
        reloadFloor();
    }

    private void setVpListener(boolean set) {
        if (set) {
            // setOnPageChangeListener keeps a single listener, so this replaces any earlier one,
            // and passing null removes it.
            mVpDevice.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Caches the room on the selected page, tagged with this fragment's hashCode
                    // so EventRoomSelected can recognise and skip it.
                    RoomCacheHelper.setRoomInfo(mRoomList.get(position), SceneFragment.this.hashCode());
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
        // The event came from this fragment, which already shows that room.
        if (hashCode() == event.fromHashCode) {
            ELogUtils.w("jyq_event", "onEvent EventRoomSelected, from current fragment, skip");
            return;
        }
        if (null != mVpDevice) {
            try {
                // The listener is detached while the page is changed in code, so setCurrentItem
                // does not call setRoomInfo again. For example, a room with id 7 at index 2 leads
                // to setCurrentItem(2). If no room has that id, the page stays as it is.
                setVpListener(false);
                for (int k = 0; k < mRoomList.size(); k++) {
                    if (mRoomList.get(k).getId() == event.roomInfo.getId()) {
                        mVpDevice.setCurrentItem(k);
                        break;
                    }
                }
                setVpListener(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadRoom() {
        // Clears and refills the list the adapter shares. The helper's loadRoom runs first, then
        // its getDevRoomList result is copied in.
        mRoomList.clear();
        BLEControlHelper.getInstance().loadRoom(getActivity());
        mRoomList.addAll(BLEControlHelper.getInstance().getDevRoomList());
        // Events can arrive before initData has created the adapter.
        if (null != mRoomViewPagerAdapter) mRoomViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the family name and menu icon each time the fragment becomes visible again.
        loadFamilyName();
        setupMenuIcon();
    }

    private void loadFamilyName() {
        if (null != mTvDate) {
            mTvDate.setText(StorageHelper.readCurrentFamilyGlobal().name);
        }
    }

    private void reloadFloor() {
        // Looks up the saved current floor id. If no room matches, the floor label is hidden. The
        // room tabs are reloaded in either case.
        RoomInfo roomInfo = StorageHelper.roomQueryById(getActivity(), StorageHelper.readCurrentFloorRoomId());
        if (roomInfo != null) {
            mTvFloor.setVisibility(View.VISIBLE);
            mTvFloor.setText(roomInfo.getName());
        } else {
            mTvFloor.setVisibility(View.GONE);
        }
        loadRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFloorChanged event) {
        ELogUtils.d("jyq_main", "scene-" + "EventFloorChanged -->");
        reloadFloor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomListChange event) {
        reloadFloor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAlert event) {
        // An empty or missing message hides the banner; any other text is shown.
        String text = StorageHelper.getCachedAlertMsg(event);
        if (!TextUtils.isEmpty(text)) {
            mTvTopPop.setVisibility(View.VISIBLE);
            mTvTopPop.setText(text);
        } else {
            mTvTopPop.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        // Skips the reload while the fragment is not attached, because loadRoom passes getActivity
        // to the helper.
        if (!isAdded()) {
            return;
        }
        loadRoom();
    }
}
