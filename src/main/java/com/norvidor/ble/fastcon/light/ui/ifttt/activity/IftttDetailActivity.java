/*
 * Lets the user edit one linkage: its trigger conditions, its optional conditions and its actions,
 * taken from BLIftttCacheHelper's current-edit slot. Each of the three lists is copied into a
 * display list led by a title row, and MyAdapter renders those rows in three RecyclerViews.
 * Tapping a row opens a sub-editor. Name, room and action-delay changes come back through
 * onActivityResult. Row deletions change both the display list and the linkage, then write the
 * linkage back to the cache. Done saves through BLIftttAPIHelper and Delete removes the linkage;
 * on success both post EventIftttChanged and return to MainActivity.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.bean.SimpleCallback;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.cyclescene.CycleSceneListActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevLocationActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventIftttChanged;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionDevBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionSceneBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttBaseAction;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionSensorStateBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeSpanBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttAPIHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultTempQuery;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentAcActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentCurtainActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentFanActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentLightActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentRelayPanelActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EDateUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen state is the linkage object held in mIftttInfo plus the three display lists built from
 * it, so any change must be made in both places to keep row positions and data indexes aligned.
 */
public class IftttDetailActivity extends ETitleActivity {

    /**
     * Request codes for sub-screens started for a result; onActivityResult here branches on
     * CODE_CHANGE_NAME, CODE_CHANGE_LOC and CODE_SET_INTERVAL.
     */
    private static final int CODE_CHANGE_NAME = 111;
    /**
     * Passed as the request code when the sensor-state editor is opened from either condition
     * list.
     */
    public static final int SELECT_CONDITION = 112;
    public static final int CODE_CHANGE_LOC = 113;
    public static final int SELECT_ACTION = 114;
    private static final int CODE_SET_INTERVAL = 115;

    /**
     * Extra key used both to send data to sub-editors and to read their results (new name, new
     * delay).
     */
    public static final String FLAG_DATA = "FLAG_DATA";

    private LinearLayout mRlName;
    private TextView mTvName;
    private TextView mTvRoom;
    private LinearLayout mLlBottom;
    private TextView mTvDelete;
    private TextView mTvDone;
    private LinearLayout mRlRoom;

    /**
     * The linkage being edited; its condition, condition_optional and action lists hold the same
     * objects that the display lists show.
     */
    private IftttInfo mIftttInfo;

    /**
     * One adapter per section, each bound to its own display list; they may still be null while
     * initData runs, which is why refreshView checks before notifying.
     */
    private MyAdapter mConditionAdapter;
    private MyAdapter mOptConditionAdapter;
    private MyAdapter mActionAdapter;
    private RecyclerView mRvCondition;
    private RecyclerView mRvOptCondition;
    private RecyclerView mRvAction;

    /**
     * Created in initView only when a linkage is present, and shown around every save or delete
     * request.
     */
    private BLProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If super.onCreate returns without mIftttInfo having been set, the rest of the setup
        // below is skipped.
        super.onCreate(savedInstanceState);
        setTitle(R.string.linkage_modify);

        /**
         * 判断是否开启定位权限、权限及设备蓝牙权限
         */
        BLEControlHelper.getInstance().checkLocationPerm();

        // No linkage loaded means initData already showed a toast and called finish, so the views
        // are not wired.
        if (mIftttInfo == null) {
            return;
        }
        initView();

        // Cleared only after the views are set up; when onCreate returns early, the static flag
        // keeps its value.
        BLIftttCacheHelper.sNeedAutoGotoConditionPage = false;
    }

    @Override
    protected void initData() {
        // The linkage is read from the shared cache rather than from the intent, so the caller
        // must store it there before starting this screen.
        mIftttInfo = BLIftttCacheHelper.getCurEditIftttInfo();
        if (mIftttInfo == null) {
            EToastUtils.show("linkage is null.");
            finish();
            return;
        }
        // The int passed as type (0 conditions, 2 optional conditions, 1 actions) is forwarded as
        // FLAG_TYPE to the selection screen so it knows which section to add to.
        refreshView(mConditionList, R.string.linkage_detail_add_event, 0, mIftttInfo.condition, mConditionAdapter);
        refreshView(mOptConditionList, R.string.linkage_detail_add_character, 2, mIftttInfo.condition_optional, mOptConditionAdapter);
        refreshView(mActionList, R.string.linkage_detail_add_action, 1, mIftttInfo.action, mActionAdapter);
    }

    /**
     * Rebuilds one display list from a linkage list. Index 0 is always a title row. With data,
     * rows 1..n are the data objects themselves, so list position p maps to data index p - 1; for
     * example a list of [title, c0, c1] has c1 at position 2 and data index 1. Without data, the
     * list is [title, add button] and holds no data rows.
     */
    private void refreshView(List<Object> list, int titleId, int type, List<?> data, MyAdapter adapter) {
        list.clear();
        // A null list and an empty list are treated alike and both get the add-button layout.
        if (data != null && data.size() > 0) {
            // With data present, the add action moves onto the title row: a non-null val makes the
            // title show its plus icon.
            list.add(new NameValueBean(getString(titleId), new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, IftttSelectConditionActivity.class)
                            .withInt("FLAG_TYPE", type)
                            .navigation();
                }
            }));
            list.addAll(data);
        } else {
            // A null val tells the title binding to hide the plus icon and divider, because the
            // separate add-button row below offers the same action.
            list.add(new NameValueBean(getString(titleId), null));
            // The listener object itself is the row item; getItemViewType recognises it by type
            // and renders the add-button layout.
            list.add(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, IftttSelectConditionActivity.class)
                            .withInt("FLAG_TYPE", type)
                            .navigation();
                }
            });
        }

        // Adapters are created in initView, so a refresh that runs before them only fills the list
        // and relies on the adapter reading it when it is set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_ifttt_detail;
    }

    @Override
    protected void initView() {
        mRlName = (LinearLayout) findViewById(R.id.rl_name);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvRoom = (TextView) findViewById(R.id.tv_room);
        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvDone = (TextView) findViewById(R.id.tv_done);
        mRlRoom = (LinearLayout) findViewById(R.id.rl_room);
        mRvCondition = (RecyclerView) findViewById(R.id.rv_condition);
        mRvOptCondition = (RecyclerView) findViewById(R.id.rv_opt_condition);
        mRvAction = (RecyclerView) findViewById(R.id.rv_action);

        // Views are looked up before this check so they exist even when there is nothing to show.
        if (mIftttInfo == null) {
            return;
        }
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        mTvName.setText(mIftttInfo.name);
        // The room label is left at its layout default when the room id is not found.
        RoomInfo roomInfo = BLEControlHelper.getInstance().getRoomById(mIftttInfo.roomId);
        if (roomInfo != null) {
            mTvRoom.setText(roomInfo.getName());
        }

        mConditionAdapter = new MyAdapter(mConditionList);
        mRvCondition.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvCondition.setAdapter(mConditionAdapter);

        mOptConditionAdapter = new MyAdapter(mOptConditionList);
        mRvOptCondition.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvOptCondition.setAdapter(mOptConditionAdapter);

        mActionAdapter = new MyAdapter(mActionList);
        mRvAction.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvAction.setAdapter(mActionAdapter);

        // When StorageHelper.isPhoneB() is true, rows get no item-click handlers and the
        // Done/Delete bar is hidden, giving a read-only view.
        if (!StorageHelper.isPhoneB()) {
            // viewType comes from MyAdapter.getItemViewType; only time and sensor-state rows
            // respond, and title and add-button rows are ignored here.
            mConditionAdapter.setOnItemClickListener((position, viewType) -> {
                if (viewType == MyAdapter.TYPE_CONDITION_TIME) {
                    IftttConditionTimeBean bean = (IftttConditionTimeBean) mConditionAdapter.getItem(position);
                    // 0: timer, 1: sunrise, 2: sunset
                    switch (bean.type) {
                        case 0:
                            EActivityStartHelper.build(mActivity, IftttTimeActivity.class)
                                    .withParcelable("FLAG_TIMER", bean)
                                    .navigation();
                            break;
                        case 1:
                        case 2:
                            EActivityStartHelper.build(mActivity, IftttTimeSunActivity.class)
                                    .withParcelable(FLAG_DATA, bean)
                                    .navigation();
                            break;
                    }
                } else if (viewType == MyAdapter.TYPE_CONDITION_SENSOR_STATE) {
                    IftttConditionSensorStateBean stateBean = (IftttConditionSensorStateBean) mConditionAdapter.getItem(position);
                    // The sensor's device record and the existing condition are both passed so the
                    // editor can start from the current state.
                    EActivityStartHelper.build(mActivity, IftttSensorStateActivity.class)
                            .withParcelable(FLAG_DATA, StorageHelper.devQueryById(stateBean.did))
                            .withParcelable("FLAG_IFTTT", stateBean)
                            .navigation(SELECT_CONDITION);
                }
            });

            // The optional-condition list holds time-span rows and sensor-state rows whose isOpt
            // flag is set.
            mOptConditionAdapter.setOnItemClickListener((position, viewType) -> {
                if (viewType == MyAdapter.TYPE_OPT_CONDITION_TIME_SPAN) {
                    IftttConditionTimeSpanBean timeSpan = (IftttConditionTimeSpanBean) mOptConditionAdapter.getItem(position);
                    EActivityStartHelper.build(mActivity, IftttTimeSpanActivity.class)
                            .withParcelable(FLAG_DATA, timeSpan)
                            .navigation();
                } else if (viewType == MyAdapter.TYPE_OPT_CONDITION_SENSOR_STATE) {
                    IftttConditionSensorStateBean stateBean = (IftttConditionSensorStateBean) mOptConditionAdapter.getItem(position);
                    EActivityStartHelper.build(mActivity, IftttSensorStateActivity.class)
                            .withParcelable(FLAG_DATA, StorageHelper.devQueryById(stateBean.did))
                            .withParcelable("FLAG_IFTTT", stateBean)
                            .navigation(SELECT_CONDITION);

                }
            });

            // Device actions open the scene-content editor for the device category, passing the
            // stored command with FLAG_FROM_COMMAND set.
            mActionAdapter.setOnItemClickListener((position, viewType) -> {
                if (viewType == MyAdapter.TYPE_ACTION_DEV) {
                    IftttActionDevBean bean = (IftttActionDevBean) mActionAdapter.getItem(position);
                    Intent mIntent = new Intent();
                    mIntent.putExtra("FLAG_COMMAND", bean.cmd);
                    mIntent.putExtra("FLAG_FROM_COMMAND", true);
                    // Checks run in order and the first match picks the screen, so a type matching
                    // several categories opens the earliest one in this chain.
                    if (BLEControlHelper.isLight(bean.type)) {
                        mIntent.setClass(mActivity, SceneContentLightActivity.class);
                    }else if (BLEFastconHelper.isSocket(bean.type) || BLEControlHelper.isRelayPanel(bean.type)) {
                        mIntent.setClass(mActivity, SceneContentRelayPanelActivity.class);
                    } else if (BLEControlHelper.isCurtain(bean.type)) {
                        mIntent.setClass(mActivity, SceneContentCurtainActivity.class);
                    } else if (BLEControlHelper.isAc(bean.type)) {
                        mIntent.setClass(mActivity, SceneContentAcActivity.class);
                    } else if (BLEControlHelper.isFan(bean.type)) {
                        mIntent.setClass(mActivity, SceneContentFanActivity.class);
                    } else if (BLEControlHelper.isGateway(bean.type)) {
                        mIntent.setClass(mActivity, CycleSceneListActivity.class);
                    }
                    // Started without a request code, so no result from these editors reaches
                    // onActivityResult here.
                    startActivity(mIntent);
                } else if (viewType == MyAdapter.TYPE_ACTION_SCENE) {
                    IftttActionSceneBean bean = (IftttActionSceneBean) mActionAdapter.getItem(position);
                    // Scene actions are edited on the scene picker, which receives the current
                    // action bean.
                    EActivityStartHelper.build(mActivity, IftttSelectSceneActivity.class)
                            .withParcelable("FLAG_DEV_ACTION", bean)
                            .navigation();
                }
            });
        } else {
            mLlBottom.setVisibility(View.GONE);
        }

        // A linkage without an id has not been saved yet, so there is nothing to delete on the
        // server side and the Delete button is hidden.
        if (TextUtils.isEmpty(mIftttInfo.id)) {
            mTvDelete.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {
        // Done always sends the whole linkage, whether or not anything changed.
        mTvDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                addOrUpdateIfttt();
            }
        });
        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Deletion only happens after the user confirms in the dialog.
                EAlertUtils.showSimpleCancelDialog(getString(R.string.linkage_delete), (dialog, which) -> deleteIfttt());
            }
        });
        mRlRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The location screen receives the linkage and is expected to leave the chosen
                // room in BLIftttCacheHelper, which is where the CODE_CHANGE_LOC result branch
                // reads it.
                EActivityStartHelper.build(mActivity, DevLocationActivity.class)
                        .withParcelable("FLAG_IFTTT", mIftttInfo)
                        .navigation(CODE_CHANGE_LOC);
            }
        });
        mRlName.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The linkage is marked as changed as soon as the name editor opens, before any
                // new name comes back.
                mIsChangeAny = true;
                EActivityStartHelper.build(mActivity, IftttEditNameActivity.class)
                        .withParcelable(FLAG_DATA, mIftttInfo)
                        .navigation(CODE_CHANGE_NAME);
            }
        });
    }

    private void addOrUpdateIfttt() {
        // Sends the linkage and keeps the dialog up until the callback arrives; the callback
        // dismisses it in both outcomes.
        mProgressDialog.show();
        BLIftttAPIHelper.getInstance().addOrUpdateLinkage(mIftttInfo, new SimpleCallback<BLPushResultTempQuery>() {
            @Override
            public void onCallback(BLPushResultTempQuery info) {
                mProgressDialog.dismiss();
                // On success, listeners are told which room's linkages changed, and the screen
                // returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked
                // above an existing MainActivity, which includes any list screen that led here.
                if (BaseResult.isSuccess(info)) {
                    EventBus.getDefault().post(new EventIftttChanged(mIftttInfo.roomId));
                    EToastUtils.showSuccess();
                    EActivityStartHelper.build(mActivity, MainActivity.class)
                            .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation();
                    finish();
                } else {
                    // On failure the screen stays open with all edits kept, so the user can retry.
                    EToastUtils.show(EAppUtils.getErrStr(info));
                }
            }
        });
    }

    private void deleteIfttt() {
        mProgressDialog.show();
        // Deletes by id; only reachable for saved linkages because the Delete button is hidden
        // when the id is empty.
        BLIftttAPIHelper.getInstance().deleteLinkage(mIftttInfo.id, new SimpleCallback<BLPushResultTempQuery>() {
            @Override
            public void onCallback(BLPushResultTempQuery info) {
                mProgressDialog.dismiss();
                if (BaseResult.isSuccess(info)) {
                    EventBus.getDefault().post(new EventIftttChanged(mIftttInfo.roomId));
                    EToastUtils.showSuccess();
                    EActivityStartHelper.build(mActivity, MainActivity.class)
                            .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation();
                    finish();
                } else {
                    EToastUtils.show(EAppUtils.getErrStr(info));
                }
            }
        });
    }

    /**
     * Set by the name-row click and by every row delete handler in MyAdapter. Room and delay
     * changes do not set it, so leaving after only those changes gives no save prompt.
     */
    private boolean mIsChangeAny = false;

    @Override
    protected void back() {
        // The read-only mode never prompts, because its views offer no editing.
        if (StorageHelper.isPhoneB()) {
            finish();
        } else {
            // With unsaved deletions or a name edit, the user chooses between saving (which closes
            // the screen only if the save succeeds) and discarding (which closes immediately).
            if (mIsChangeAny) {
                EAlertUtils.showSimpleDialog(getString(R.string.alert_exit_scene_detail), R.string.common_save, R.string.common_cancel, (dialog, which) -> {
                    addOrUpdateIfttt();
                }, (dialog, which) -> {
                    finish();
                });
            } else {
                super.back();
            }
        }
    }

    /**
     * None of the branches checks resultCode; each relies only on the request code and, where
     * tested, a non-null intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new name is applied to both the linkage and its label; a null extra would set both
        // to null.
        if (requestCode == CODE_CHANGE_NAME && data != null) {
            String name = data.getStringExtra(FLAG_DATA);
            mIftttInfo.name = name;
            mTvName.setText(name);
        } else if (requestCode == CODE_CHANGE_LOC) {
            // The room comes from the cache helper's current linkage, not from the result intent,
            // so this branch runs even when data is null.
            mIftttInfo.roomId = BLIftttCacheHelper.getCurEditIftttInfo().roomId;
            RoomInfo roomInfo = BLEControlHelper.getInstance().getRoomById(mIftttInfo.roomId);
            if (roomInfo != null) {
                mTvRoom.setText(roomInfo.getName());
            }
        } else if (requestCode == CODE_SET_INTERVAL && data != null) {
            // The delay and its display-list position come back from IftttSpanSettingActivity;
            // both default to 0 when absent.
            int interval = data.getIntExtra(FLAG_DATA, 0);
            int pos = data.getIntExtra("FLAG_INDEX", 0);
            // The try block covers bad positions: position 0 is the title row, so the cast fails,
            // and the catch leaves the data unchanged.
            try {
                // The delay field is a short, so values above 32767 wrap; for example 40000
                // becomes -25536.
                short i = (short) interval;
                ((IftttBaseAction) mActionList.get(pos)).delay = i;
                // the action list starts with a title row, so the data index is one less
                mIftttInfo.action.get(pos - 1).delay = i;
                // Only the edited row is rebound; both assignments above reach the same object
                // because the display list holds the linkage's own action objects.
                mActionAdapter.notifyItemChanged(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Display lists handed to the adapters: element 0 is a title NameValueBean, followed by either
     * linkage objects or one add-button listener.
     */
    private List<Object> mConditionList = new ArrayList<>();
    private List<Object> mOptConditionList = new ArrayList<>();
    private List<Object> mActionList = new ArrayList<>();

    /**
     * Renders mixed row objects by inspecting their runtime type. As an inner class it reads the
     * activity's linkage, lists and adapters directly, which its delete handlers depend on.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Object> {

        /**
         * Row kinds returned by getItemViewType; TYPE_TITLE and TYPE_ADD_BTN have their own
         * layouts, and every other kind shares the content layout.
         */
        public static final int TYPE_TITLE = 1;
        public static final int TYPE_CONDITION_TIME = 2;
        public static final int TYPE_CONDITION_SENSOR_STATE = 3;
        public static final int TYPE_OPT_CONDITION_TIME_SPAN = 4;
        public static final int TYPE_OPT_CONDITION_SENSOR_STATE = 5;
        public static final int TYPE_ACTION_DEV = 6;
        public static final int TYPE_ACTION_SCENE = 7;
        public static final int TYPE_ADD_BTN = 8;

        public MyAdapter(List<Object> dataList) {
            super(dataList);
        }

        /**
         * Only the title and add-button kinds need their own layout; any other value, including
         * the fallback 0, uses the shared content row.
         */
        @Override
        protected int layoutId(int viewType) {

            switch (viewType) {
                case TYPE_TITLE:
                    return R.layout.item_ifttt_title_add;
                case TYPE_ADD_BTN:
                    return R.layout.item_bottom_scene_add;
                default:
                    break;
            }

            return R.layout.item_ifttt_content;
        }

        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            // The listener check comes first, so the add-button row is never mistaken for another
            // kind.
            if (object instanceof OnSingleClickListener) {
                return TYPE_ADD_BTN;
            } else if (object instanceof NameValueBean) {
                return TYPE_TITLE;
            } else if (object instanceof IftttConditionTimeBean) { //timer&sunrise&sunset
                return TYPE_CONDITION_TIME;
            } else if (object instanceof IftttConditionTimeSpanBean) { //可选条件——timer_span（都是必选时间）
                return TYPE_OPT_CONDITION_TIME_SPAN;
            } else if (object instanceof IftttConditionSensorStateBean) { //condition is sensor state
                // Sensor-state beans appear in both condition lists; isOpt decides which kind they
                // become, and that decides the connector text and which lists a delete updates.
                return ((IftttConditionSensorStateBean) object).isOpt ? TYPE_OPT_CONDITION_SENSOR_STATE : TYPE_CONDITION_SENSOR_STATE;
            } else if (object instanceof IftttActionDevBean) {
                return TYPE_ACTION_DEV;
            } else if (object instanceof IftttActionSceneBean) {
                return TYPE_ACTION_SCENE;
            }
            // Unknown objects get kind 0, which renders the content layout but matches no case in
            // onBindViewHolder, so the row is left unbound.
            return 0;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Position and kind are read from the holder so item and kind agree with the row being
            // bound.
            Object item = getItem(holder.getAdapterPosition());
            int itemViewType = getItemViewType(holder.getAdapterPosition());
            // Captured at bind time; the delete handlers below read the position again at click time.
            int index = holder.getAdapterPosition();
            switch (itemViewType) {
                case TYPE_ADD_BTN:
                    OnSingleClickListener onSingleClickListener = (OnSingleClickListener) item;
                    // The add-button layout's title text is cleared; the button is labelled by the
                    // layout alone.
                    holder.setText(R.id.tv_title, null);
                    holder.setOnClickListener(R.id.ll_add, onSingleClickListener);
                    // Margins of 15dp on left, right and bottom, converted to pixels for the
                    // current screen density.
                    holder.setViewGroupMargin(R.id.ll_add, EConvertUtils.dip2px(EAppUtils.getApp(), 15), 0, EConvertUtils.dip2px(EAppUtils.getApp(), 15), EConvertUtils.dip2px(EAppUtils.getApp(), 15));
                    break;
                case TYPE_TITLE:
                    NameValueBean nvb = (NameValueBean) item;
                    holder.setText(R.id.tv_title, nvb.name);
                    // A non-null val means the section has data, so the plus icon and divider
                    // appear; with a null val, both hide and the next row is the add button.
                    holder.setVisible(R.id.iv_add, nvb.val != null);
                    holder.setVisible(R.id.v_divide, nvb.val != null);
                    // The stored listener is cast back to a click listener; in empty sections it
                    // is null, so the hidden icon gets no handler.
                    holder.setOnClickListener(R.id.iv_add, (View.OnClickListener) nvb.val);
                    break;
                case TYPE_OPT_CONDITION_TIME_SPAN:
                    IftttConditionTimeSpanBean bean = (IftttConditionTimeSpanBean) item;
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_auto_time_big);

                    String day2Time = null;
                    // A sum of zero is shown as all day, for example a 0:00 start and 0:00 end.
                    // For 8:00 to 18:30 the sum is 56, so both times are formatted and joined as
                    // "start - end".
                    if (bean.hourStart + bean.minStart + bean.hourEnd + bean.minEnd == 0) {
                        day2Time = getString(R.string.common_time_all_day);
                    } else {
                        String s2Time1 = EDateUtils.toTime(bean.hourStart, bean.minStart);
                        String s2Time2 = EDateUtils.toTime(bean.hourEnd, bean.minEnd);
                        day2Time = String.format(Locale.ENGLISH, "%s - %s", s2Time1, s2Time2);
                    }
                    holder.setText(R.id.tv_name, day2Time);

                    String week = BLEControlHelper.parseWeekSingle(bean.week);
                    holder.setText(R.id.tv_desc, week);

                    // Time-span rows are the only optional rows that show a date range, so the
                    // date view is explicitly made visible here.
                    holder.setVisible(R.id.tv_date, true);
                    String s2Time3 = EDateUtils.formatYmd(bean.dateStart);
                    String s2Time4 = EDateUtils.formatYmd(bean.dateEnd);
                    String date2 = String.format(Locale.ENGLISH, "%s - %s", s2Time3, s2Time4);
                    holder.setText(R.id.tv_date, date2);
                    // The divider is hidden on the last row; for a list of three rows, position 2
                    // gets no divider.
                    holder.setVisible(R.id.rl_div, holder.getAdapterPosition() != getItemCount() - 1);
                    // Optional conditions are joined by "and", while main conditions below use
                    // "or", matching how each set combines.
                    holder.setText(R.id.tv_text, getString(R.string.common_and));
                    holder.setTextColor(R.id.tv_text, getResources().getColor(R.color.text_music_gray));
                    holder.setTextViewDrawable(R.id.tv_text, 0, 0, 0, 0);
                    holder.setOnClickListener(R.id.tv_text, null);

                    // The position is read again at click time because earlier deletions shift
                    // rows. The linkage index is one less because of the title row: deleting
                    // position 1 removes condition_optional index 0.
                    holder.setOnClickListener(R.id.iv_del, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            mIsChangeAny = true;
                            int index = holder.getAdapterPosition();
                            // Removal from the linkage comes first, then from the display list,
                            // then the cache is updated so sub-screens reading BLIftttCacheHelper
                            // see the change.
                            mIftttInfo.condition_optional.remove(index - 1);
                            mOptConditionList.remove(index);
                            BLIftttCacheHelper.setCurEditIftttInfo(mIftttInfo);
                            mOptConditionAdapter.notifyItemRemoved(index);
                        }
                    });

                    break;
                case TYPE_OPT_CONDITION_SENSOR_STATE:
                    IftttConditionSensorStateBean sState = (IftttConditionSensorStateBean) item;
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_auto_devices_keep);
                    holder.setText(R.id.tv_name, sState.dName);
                    holder.setText(R.id.tv_desc, sState.desc);


                    // Sensor-state rows have no date range, so the date view is hidden.
                    holder.setVisible(R.id.tv_date, false);
                    holder.setVisible(R.id.rl_div, holder.getAdapterPosition() != getItemCount() - 1);
                    holder.setText(R.id.tv_text, getString(R.string.common_and));
                    holder.setTextColor(R.id.tv_text, getResources().getColor(R.color.text_music_gray));
                    holder.setTextViewDrawable(R.id.tv_text, 0, 0, 0, 0);
                    holder.setOnClickListener(R.id.tv_text, null);

                    // Same removal order as the time-span delete; both kinds share
                    // condition_optional, so the title offset of one applies to either.
                    holder.setOnClickListener(R.id.iv_del, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            mIsChangeAny = true;
                            int index = holder.getAdapterPosition();
                            mIftttInfo.condition_optional.remove(index - 1);
                            mOptConditionList.remove(index);
                            BLIftttCacheHelper.setCurEditIftttInfo(mIftttInfo);
                            mOptConditionAdapter.notifyItemRemoved(index);
                        }
                    });
                    break;
                // Timer rows show a time and weekdays. Sunrise and sunset rows hide the
                // description and show the chosen location in the date view, or a not-set text
                // when none is stored.
                case TYPE_CONDITION_TIME:
                    IftttConditionTimeBean timerBean = (IftttConditionTimeBean) item;
                    // 1: sunrise, 2: sunset, anything else: timer
                    switch (timerBean.type) {
                        default:
                            holder.setText(R.id.tv_name, R.string.device_fun_timer);
                            holder.setImageResource(R.id.iv_icon, R.mipmap.icon_auto_time);
                            String s2Time = EDateUtils.toTime(timerBean.hour, timerBean.min);
                            holder.setVisible(R.id.tv_desc, true);
                            holder.setText(R.id.tv_desc, s2Time);
                            String week2 = BLEControlHelper.parseWeekSingle(timerBean.week);
                            holder.setText(R.id.tv_date, week2);
                            break;
                        case 1:
                            holder.setText(R.id.tv_name, R.string.linkage_mode_timer_sunrise);
                            holder.setImageResource(R.id.iv_icon, R.mipmap.icon_auto_sunrise);
                            holder.setVisible(R.id.tv_desc, false);
                            holder.setText(R.id.tv_date, timerBean.locationBean == null ? getString(R.string.common_not_yet_set) : timerBean.locationBean.getShowName());
                            break;
                        case 2:
                            holder.setText(R.id.tv_name, R.string.linkage_mode_timer_sunset);
                            holder.setImageResource(R.id.iv_icon, R.mipmap.icon_auto_sunset);
                            holder.setVisible(R.id.tv_desc, false);
                            holder.setText(R.id.tv_date, timerBean.locationBean == null ? getString(R.string.common_not_yet_set) : timerBean.locationBean.getShowName());
                            break;
                    }

                    // Date visibility is forced on after the switch, so all three time kinds show
                    // the date line.
                    holder.setVisible(R.id.rl_div, holder.getAdapterPosition() != getItemCount() - 1);
                    holder.setVisible(R.id.tv_date, true);

                    // Main conditions are joined by "or", and the label is not clickable.
                    holder.setText(R.id.tv_text, getString(R.string.common_or));
                    holder.setTextColor(R.id.tv_text, getResources().getColor(R.color.text_music_gray));
                    holder.setTextViewDrawable(R.id.tv_text, 0, 0, 0, 0);
                    holder.setOnClickListener(R.id.tv_text, null);

                    // Deleting a condition uses the same title offset: position 2 removes
                    // condition index 1 and display row 2.
                    holder.setOnClickListener(R.id.iv_del, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            mIsChangeAny = true;
                            int index = holder.getAdapterPosition();
                            mIftttInfo.condition.remove(index - 1);
                            mConditionList.remove(index);
                            BLIftttCacheHelper.setCurEditIftttInfo(mIftttInfo);
                            mConditionAdapter.notifyItemRemoved(index);
                        }
                    });
                    break;
                case TYPE_CONDITION_SENSOR_STATE:
                    IftttConditionSensorStateBean s2 = (IftttConditionSensorStateBean) item;
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_auto_devices_keep);
                    holder.setText(R.id.tv_name, s2.dName);
                    holder.setText(R.id.tv_desc, s2.desc);
                    // For main-condition sensor rows, the date view shows the condition's delay
                    // converted by s2Time.
                    holder.setText(R.id.tv_date, BLEControlHelper.s2Time(s2.delay));
                    holder.setVisible(R.id.rl_div, holder.getAdapterPosition() != getItemCount() - 1);
                    holder.setVisible(R.id.tv_date, true);
                    holder.setText(R.id.tv_text, getString(R.string.common_or));
                    holder.setTextColor(R.id.tv_text, getResources().getColor(R.color.text_music_gray));
                    holder.setTextViewDrawable(R.id.tv_text, 0, 0, 0, 0);
                    holder.setOnClickListener(R.id.tv_text, null);

                    holder.setOnClickListener(R.id.iv_del, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            mIsChangeAny = true;
                            int index = holder.getAdapterPosition();
                            mIftttInfo.condition.remove(index - 1);
                            mConditionList.remove(index);
                            BLIftttCacheHelper.setCurEditIftttInfo(mIftttInfo);
                            mConditionAdapter.notifyItemRemoved(index);
                        }
                    });
                    break;
                // Action rows replace the connector text with a clickable delay label in seconds
                // that opens the interval editor.
                case TYPE_ACTION_SCENE:
                    IftttActionSceneBean aBean = (IftttActionSceneBean) item;
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_auto_scene);
                    holder.setText(R.id.tv_name, aBean.desc);

                    // The room name appears only when both the scene and its room are found; a
                    // missing scene hides the description.
                    RoomSceneInfo roomSceneInfo = StorageHelper.queryRoomSceneById(aBean.sceneId);
                    if (roomSceneInfo != null) {
                        RoomInfo room = StorageHelper.roomQueryById(null, roomSceneInfo.roomId);
                        if (room != null) {
                            holder.setVisible(R.id.tv_desc, true);
                            holder.setText(R.id.tv_desc, room.getName());
                        }
                    } else {
                        holder.setVisible(R.id.tv_desc, false);
                    }

                    holder.setVisible(R.id.tv_date, false);
                    holder.setVisible(R.id.rl_div, holder.getAdapterPosition() != getItemCount() - 1);
                    // The delay is shown as the number followed by the localized seconds suffix,
                    // for example 5 and the suffix text.
                    holder.setText(R.id.tv_text, aBean.delay + getString(R.string.common_time_sec));
                    holder.setTextColor(R.id.tv_text, getResources().getColor(R.color.theme_normal));
                    holder.setTextViewDrawable(R.id.tv_text, R.mipmap.icon_timer_small, 0, 0, 0);

                    // The interval editor gets the current delay and the row's display-list
                    // position. CODE_SET_INTERVAL brings both back, and the title offset is
                    // applied there.
                    holder.setOnClickListener(R.id.tv_text, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            EActivityStartHelper.build(mActivity, IftttSpanSettingActivity.class)
                                    .withInt(FLAG_DATA, aBean.delay)
                                    .withInt("FLAG_INDEX", holder.getAdapterPosition())
                                    .navigation(CODE_SET_INTERVAL);
                        }
                    });

                    // Action deletes apply the title offset to mIftttInfo.action: position 3
                    // removes action index 2.
                    holder.setOnClickListener(R.id.iv_del, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            mIsChangeAny = true;
                            int index = holder.getAdapterPosition();
                            mIftttInfo.action.remove(index - 1);
                            mActionList.remove(index);
                            BLIftttCacheHelper.setCurEditIftttInfo(mIftttInfo);
                            mActionAdapter.notifyItemRemoved(index);
                        }
                    });
                    break;
                case TYPE_ACTION_DEV:
                    IftttActionDevBean actDevBean = (IftttActionDevBean) item;
                    // The icon is picked from the device type.
                    holder.setImageResource(R.id.iv_icon, BLEControlHelper.parseDevIcon(actDevBean.type, 0));
                    holder.setText(R.id.tv_name, actDevBean.dName);
                    holder.setText(R.id.tv_desc, actDevBean.desc);
                    holder.setVisible(R.id.tv_desc, true);
                    holder.setVisible(R.id.tv_date, false);
                    holder.setVisible(R.id.rl_div, holder.getAdapterPosition() != getItemCount() - 1);
                    // Device actions reuse the same delay label and interval editor as scene
                    // actions, since both are IftttBaseAction with a delay field.
                    holder.setText(R.id.tv_text, actDevBean.delay + getString(R.string.common_time_sec));
                    holder.setTextColor(R.id.tv_text, getResources().getColor(R.color.theme_normal));
                    holder.setTextViewDrawable(R.id.tv_text, R.mipmap.icon_timer_small, 0, 0, 0);

                    holder.setOnClickListener(R.id.tv_text, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            EActivityStartHelper.build(mActivity, IftttSpanSettingActivity.class)
                                    .withInt(FLAG_DATA, actDevBean.delay)
                                    .withInt("FLAG_INDEX", holder.getAdapterPosition())
                                    .navigation(CODE_SET_INTERVAL);
                        }
                    });

                    // Same removal order as scene actions, so the action list and display list
                    // stay offset by exactly the title row.
                    holder.setOnClickListener(R.id.iv_del, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            mIsChangeAny = true;
                            int index = holder.getAdapterPosition();
                            mIftttInfo.action.remove(index - 1);
                            mActionList.remove(index);
                            BLIftttCacheHelper.setCurEditIftttInfo(mIftttInfo);
                            mActionAdapter.notifyItemRemoved(index);
                        }
                    });
                    break;
            }
        }

    }

}
