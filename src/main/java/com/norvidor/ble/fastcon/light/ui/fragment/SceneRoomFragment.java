/*
 * Shows one room's scenes and automations in two switchable tabs. From them the user can run a
 * scene, open scene or automation details, and turn automations on or off. Scenes come from local
 * storage by room id, passed through SensorDefaultSceneHelper.getRoomSceneList; automations come
 * from the cloud linkage list, filtered to this room's device-control linkages. Both tabs share
 * one empty-state panel and add button, and each update method only acts while its own list is not
 * GONE, so changeSceneTag must set visibility before an update is called. EventBus handlers,
 * registered from onCreate to onDestroy, reload the list that matches each change event.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.bean.SimpleCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewSceneHelper;
import com.norvidor.ble.fastcon.light.helper.SensorDefaultSceneHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventIftttChanged;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.ui.ifttt.activity.IftttDetailActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttBaseCondition;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttAPIHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttConvertHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.NewIftttHelper;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultTempQuery;
import com.norvidor.ble.fastcon.light.ui.push.bean.LinkagesBean;
import com.norvidor.ble.fastcon.light.ui.scene.SceneDetailActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneRoomFragment extends Fragment {
    /**
     * Bundle key that newInstance writes and onCreate reads, so the room id survives the framework
     * recreating the fragment.
     */
    private static final String ARG_ROOM_ID = "roomId";

    /**
     * Stays 0 when the fragment was built without arguments.
     */
    private int mRoomId;
    private RecyclerView mRvContent;
    private RelativeLayout mRlContent;
    private RelativeLayout mIvSceneEmpty;
    private TextView mTvEmpty;
    private Button mBtAdd;
    private RelativeLayout mRlScene;
    private TextView mTvAuto;
    private TextView mTvSceneTitle;
    private RecyclerView mRvScene;
    private RecyclerView mRvIfttt;

    /**
     * These lists are handed to the adapter constructors and the divider helpers. The code refills
     * them in place with clear and addAll and then notifies the adapter, instead of assigning new
     * lists.
     */
    private ArrayList<RoomSceneInfo>                         mSceneList    = new ArrayList<>();
    /**
     * Filled by reloadData through StorageHelper.devQueryByRoom; here it is only passed to the
     * scene grid divider.
     */
    private ArrayList<DeviceInfo>                            mDevList      = new ArrayList<>();
    private ArrayList<IftttInfo>                             mIftttList    = new ArrayList<>();
    private MySceneAdapter                                   mSceneAdapter;
    private MyIftttAdapter                                   mIftttAdapter;
    /**
     * Created in setupIfttt; shown before each cloud request and dismissed in that request's
     * callback.
     */
    private BLProgressDialog                                 mProgressDialog;

    public SceneRoomFragment() {
    }

    public static SceneRoomFragment newInstance(int roomId) {
        SceneRoomFragment fragment = new SceneRoomFragment();
        Bundle            args     = new Bundle();
        args.putInt(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRoomId = getArguments().getInt(ARG_ROOM_ID);
        }
        // Stays registered until onDestroy, so events can arrive while the fragment is not
        // attached; the EventDevChange handler checks isAdded for that case.
        EventBus.getDefault().register(this);
        ELogUtils.i("jyq", "onCreate---> roomId=" + mRoomId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_room, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views, sets up the scene grid and loads scenes, then sets up the automation list
     * and dialog, and finally wires the clicks. The starting tab comes from the layout, because
     * changeSceneTag is not called here.
     */
    private void initView(View view) {
        mRvContent = view.findViewById(R.id.rv_content);
        mRlContent = view.findViewById(R.id.rl_content);
        mIvSceneEmpty = view.findViewById(R.id.rv_scene_empty);
        mRlScene = view.findViewById(R.id.rl_scene);
        mTvAuto = view.findViewById(R.id.tv_title_auto);
        mTvSceneTitle = view.findViewById(R.id.tv_title_scene);
        mRvScene = view.findViewById(R.id.rv_scene);
        mRvIfttt = view.findViewById(R.id.rv_ifttt);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mBtAdd = view.findViewById(R.id.bt_add);

        mSceneAdapter = new MySceneAdapter();
        // Two-column grid with a 15dp spacing value passed to the divider.
        mRvScene.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRvScene.addItemDecoration(EDividerUtil.getGrid(
                EAppUtils.getApp(),
                2,
                mDevList,
                0,
                EConvertUtils.dip2px(EAppUtils.getApp(), 15),
                0,
                0
        ));
        mRvScene.setAdapter(mSceneAdapter);

        reloadData();

        setupIfttt();

        mSceneAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                // Tapping a card runs the scene at once; the card's more icon, wired in the
                // adapter, opens its details instead.
                BLEControlHelper.exeScene(mSceneAdapter.getItem(position));
            }
        });
        mTvAuto.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The tab is switched first so that mRvIfttt is VISIBLE. updateIftttViews, reached
                // from the query callback, only refreshes a list that is not GONE.
                changeSceneTag(1);
                queryIftttList();
            }
        });
        mTvSceneTitle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The tab is switched first because updateSceneViews returns without doing
                // anything while mRvScene is GONE.
                changeSceneTag(0);
                updateSceneViews();
            }
        });
    }

    /**
     * 0 selects the scene tab and 1 the automation tab; any other value changes nothing. The
     * chosen title gets 18sp black and the other 16sp gray, and the hidden list is set GONE, which
     * is the flag both update methods check.
     */
    private void changeSceneTag(int i) {
        switch (i) {
            case 0:
                mTvSceneTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mTvSceneTitle.setTextColor(getResources().getColor(R.color.text_music_black));
                mTvAuto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mTvAuto.setTextColor(getResources().getColor(R.color.text_music_gray));
                mRvScene.setVisibility(View.VISIBLE);
                mRvIfttt.setVisibility(View.GONE);
                break;
            case 1:
                mTvAuto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mTvAuto.setTextColor(getResources().getColor(R.color.text_music_black));
                mTvSceneTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mTvSceneTitle.setTextColor(getResources().getColor(R.color.text_music_gray));
                mRvScene.setVisibility(View.GONE);
                mRvIfttt.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Storage fills a temporary list, and mSceneList's contents are then replaced by what
     * SensorDefaultSceneHelper.getRoomSceneList returns for that list and room.
     */
    private void getRoomSceneList() {
        ArrayList<RoomSceneInfo> list = new ArrayList<>();
        StorageHelper.queryRoomSceneByRoomId(mRoomId, list);
        mSceneList.clear();
        mSceneList.addAll(SensorDefaultSceneHelper.getRoomSceneList(mRoomId, list));
        updateSceneViews();
    }

    private void updateSceneViews() {
        // Only runs while the scene tab is showing. INVISIBLE means this tab is showing its empty
        // state, so that case runs too.
        if (mRvScene.getVisibility() != View.GONE) {
            if (mSceneList.isEmpty()) {
                // INVISIBLE rather than GONE keeps this tab counted as active, so later updates
                // still run and can bring the list back.
                mRvScene.setVisibility(View.INVISIBLE);
                // When StorageHelper.isPhoneB() is true, the empty panel is not shown and the add
                // button is not rewired; the list simply stays invisible.
                if (!StorageHelper.isPhoneB()) {
                    mIvSceneEmpty.setVisibility(View.VISIBLE);
                    mTvEmpty.setText(R.string.no_scene);
                    // The add button is shared with the automation tab, so its listener is set
                    // again here each time, to create a scene.
                    mBtAdd.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            NewSceneHelper.createSceneAndGoNext(getActivity());
                        }
                    });
                }
            } else {
                mRvScene.setVisibility(View.VISIBLE);
                mIvSceneEmpty.setVisibility(View.GONE);
            }
            // The adapter is notified even when the list is empty, so cards left from an earlier
            // load are cleared.
            if (mSceneAdapter != null) {
                mSceneAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The callback may run off the main thread, so the result is handled through runOnUiThread. If
     * the fragment has no activity, the callback returns after dismissing the dialog.
     */
    private void queryIftttList() {
        mProgressDialog.show();
        BLIftttAPIHelper.getInstance().queryCurFamilyLinkageList(new SimpleCallback<BLPushResultTempQuery>() {
            @Override
            public void onCallback(final BLPushResultTempQuery result) {
                mProgressDialog.dismiss();
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseResult.isSuccess(result)) {
                            // The list is cleared only on success; on failure the earlier
                            // automations stay, an error toast shows, and the views are still
                            // refreshed.
                            mIftttList.clear();
                            if (result.linkages != null) {
                                for (LinkagesBean item : result.linkages) {
                                    boolean isOpenDevCtl = false;
                                    // A linkage is kept only when it has actions, its first action
                                    // type is "openDevControl", and its converted roomId equals
                                    // mRoomId. For example, such a linkage with roomId 3 appears
                                    // only in the fragment for room 3.
                                    if (item.actions != null && !item.actions.isEmpty()) {
                                        isOpenDevCtl = item.actions.get(0).type.equals("openDevControl");
                                    }
                                    if (isOpenDevCtl) {
                                        IftttInfo info = BLIftttConvertHelper.cloud2App(item);
                                        if (info.roomId == mRoomId) mIftttList.add(info);
                                    }
                                }
                            }
                        } else {
                            EToastUtils.show(EAppUtils.getErrStr(result));
                        }
                        updateIftttViews();
                    }
                });
            }
        });
    }

    /**
     * Mirrors updateSceneViews for the automation tab. runOnUiThread runs the block at once when
     * the caller is already on the main thread, as queryIftttList is.
     */
    private void updateIftttViews() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRvIfttt.getVisibility() != View.GONE) {
                        if (mIftttList.isEmpty()) {
                            mRvIfttt.setVisibility(View.INVISIBLE);
                            if (!StorageHelper.isPhoneB()) {
                                mIvSceneEmpty.setVisibility(View.VISIBLE);
                                // The shared panel's text and add button are switched to
                                // automation creation.
                                mTvEmpty.setText(R.string.no_auto);
                                mBtAdd.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void doOnClick(View v) {
                                        NewIftttHelper.createAndGoNext(getActivity());
                                    }
                                });
                            }
                        } else {
                            mRvIfttt.setVisibility(View.VISIBLE);
                            mIvSceneEmpty.setVisibility(View.GONE);
                        }
                        if (mIftttAdapter != null) {
                            mIftttAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the progress dialog that queryIftttList and updateIfttt show, so it must run before
     * either of them.
     */
    private void setupIfttt() {
        mProgressDialog = BLProgressDialog.createDialog(getActivity());
        mIftttAdapter = new MyIftttAdapter();
        mRvIfttt.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list divider is built over mIftttList with a 10dp spacing value.
        mRvIfttt.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mIftttList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 10), 0, 1, 1));
        mRvIfttt.setAdapter(mIftttAdapter);

        mIftttAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                // The tapped automation is stored in BLIftttCacheHelper as the one being edited
                // before IftttDetailActivity is opened.
                BLIftttCacheHelper.setCurEditIftttInfo(mIftttAdapter.getItem(position));
                EActivityStartHelper.build(getActivity(), IftttDetailActivity.class).navigation();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        if (!isAdded()) return;
        reloadData();
    }

    private void reloadData() {
        StorageHelper.devQueryByRoom(mRoomId, mDevList);
        getRoomSceneList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets a parent ask whether the content list can still scroll in a direction (negative is up,
     * positive is down). It returns false before the view exists.
     */
    public boolean canScrollVertically(int direction) {
        return mRvContent != null && mRvContent.canScrollVertically(direction);
    }

    /**
     * Grid adapter over mSceneList, using the item_scene_homepage layout.
     */
    class MySceneAdapter extends EBaseRecyclerAdapter<RoomSceneInfo> {
        public MySceneAdapter() {
            super(mSceneList, R.layout.item_scene_homepage);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            // The icon and background resources are looked up by name from the scene's fields; for
            // example, a backColor of 2 looks up the drawable "selector_ripple_scene_2".
            holder.setImageResource(R.id.iv_icon, EAppUtils.getMipmapResId(getItem(position).image));
            holder.setBackgroundRes(R.id.rl_content, EAppUtils.getDrawableResId("selector_ripple_scene_" + getItem(position).backColor));
            // The description depends on the scene type: 0 is parsed from the scene's command, and
            // 1 to 3 use fixed strings. Any other type sets an empty string, which also clears
            // text left on a recycled holder.
            switch (mBeans.get(position).type) {
                case 0:
                    holder.setText(R.id.tv_desc, BLEControlHelper.parseDesc(43050, mBeans.get(position).command));
                    break;
                case 1:
                    holder.setText(R.id.tv_desc, SceneRoomFragment.this.getString(R.string.scene_type_custom));
                    break;
                case 2:
                    holder.setText(R.id.tv_desc, SceneRoomFragment.this.getString(R.string.scene_type_current_device));
                    break;
                case 3:
                    holder.setText(R.id.tv_desc, SceneRoomFragment.this.getString(R.string.scene_type_default));
                    break;
                default:
                    holder.setText(R.id.tv_desc, "");
                    break;
            }

            holder.setOnClickListener(R.id.iv_more, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The more icon opens SceneDetailActivity with the scene passed as a
                    // Parcelable under TAG_SCENE_INFO; the position is the one captured at bind
                    // time.
                    EActivityStartHelper.build(getActivity(), SceneDetailActivity.class).withParcelable(SceneDetailActivity.TAG_SCENE_INFO, getItem(position)).navigation();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomSceneChange event) {
        if (event.roomSceneInfo.roomId == mRoomId) {
            getRoomSceneList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventIftttChanged event) {
        // Only automation changes for this room trigger a new fetch, which reloads the whole
        // linkage list from the cloud.
        if (event.roomId == mRoomId) {
            queryIftttList();
        }
    }

    /**
     * Vertical list adapter over mIftttList, using the item_ifttt_homepage layout.
     */
    class MyIftttAdapter extends EBaseRecyclerAdapter<IftttInfo> {

        public MyIftttAdapter() {
            super(mIftttList, R.layout.item_ifttt_homepage);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final IftttInfo item = getItem(position);
            holder.setText(R.id.tv_name, item.name);
            // The last time condition in the list decides the icon
            int icon = R.mipmap.icon_auto_time;
            // Non-time conditions and time types other than 0 to 2 leave the icon unchanged. For
            // example, time conditions of type 1 and then type 2 end with the sunset icon.
            for (IftttBaseCondition condition : item.condition) {
                if (condition instanceof IftttConditionTimeBean) {
                    switch (((IftttConditionTimeBean) condition).type) {
                        case 0:
                            icon = R.mipmap.icon_auto_time;
                            break;
                        case 1:
                            icon = R.mipmap.icon_auto_sunrise;
                            break;
                        case 2:
                            icon = R.mipmap.icon_auto_sunset;
                            break;
                    }
                }
            }
            holder.setTextViewDrawable(R.id.tv_desc, icon, 0, 0, 0);
            // The switch image reflects the item's current enable flag, which triggerIfttt flips
            // before the request.
            holder.setImageResource(R.id.iv_icon, item.enable ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);

            holder.setOnClickListener(R.id.iv_icon, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The position is read when the click happens rather than at bind time, so the
                    // row that gets redrawn matches the item even if rows have shifted since.
                    triggerIfttt(item, holder.getAdapterPosition());
                }
            });
        }

        /**
         * The flag is flipped locally before the request is sent; updateIfttt flips it back if the
         * request fails.
         */
        private void triggerIfttt(IftttInfo item, int adapterPosition) {
            item.enable = !item.enable;
            updateIfttt(item, adapterPosition);
        }
    }

    /**
     * Sends the whole changed item through addOrUpdateLinkage. On success, the row is redrawn on
     * the main thread; on a null or failed result, enable is flipped back and an error toast is
     * shown.
     */
    private void updateIfttt(final IftttInfo item, final int position) {
        mProgressDialog.show();
        BLIftttAPIHelper.getInstance().addOrUpdateLinkage(item, new SimpleCallback<BLPushResultTempQuery>() {
            @Override
            public void onCallback(BLPushResultTempQuery result) {
                mProgressDialog.dismiss();
                if (result != null && BaseResult.isSuccess(result)) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIftttAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                } else {
                    item.enable = !item.enable;
                    EToastUtils.show(EAppUtils.getErrStr(result));
                }
            }
        });
    }
}
