/*
 * Drop-down list of floors that marks the floor currently stored as selected. On a pick, it hands
 * the chosen floor to RoomCacheHelper and then passes the position and id to the caller's
 * listener. An optional footer row opens the floor management screen. The constructor sizes the
 * popup from the item count, builds the list and footer, then fixes the window size. show dims the
 * host Activity window, and the dismiss listener it installs restores it.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.floor.FloorManageActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ESettings;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.List;

public class FloorPopup extends PopupWindow {

    private RecyclerView myLv;
    private List<RoomInfo> myItems;
    private int myHeight;

    private int myWidth;
    private LayoutInflater inflater = null;
    private EBaseRecyclerAdapter.OnClickListener myOnItemClickListener;
    private MyAdapter adapter;
    private View myMenuView;
    private Activity activity;

    private LinearLayout popupLL;

    public FloorPopup(Activity context, List<RoomInfo> pItems, boolean hideManage, EBaseRecyclerAdapter.OnClickListener onItemClickListener) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        myMenuView = inflater.inflate(R.layout.view_family_list_alert, null);
        activity = context;
        myItems = pItems;
        myOnItemClickListener = onItemClickListener;
        // Width is the full ESettings.P_WIDTH value.
        myWidth = ESettings.P_WIDTH;
        // Height is 56 dp per row plus 60 dp for the footer, capped at 460 dp. For example, 3
        // floors with the footer give 168 + 60 = 228 dp, while 9 floors give 504 + 60 = 564 dp,
        // capped to 460 dp. pItems must be non-null.
        myHeight = Math.min(myItems.size() * EConvertUtils.dip2px(activity, 56) + EConvertUtils.dip2px(activity, hideManage ? 0 : 60), EConvertUtils.dip2px(activity, 460));
        // initWidget reads myWidth and myHeight, so both must be computed first; setPopup then
        // gives the window the same size.
        initWidget(hideManage);
        setPopup();
    }

    private void initWidget(boolean hideManage) {
        myLv = myMenuView.findViewById(R.id.rv_content);
        popupLL = myMenuView.findViewById(R.id.rl_content);
        RelativeLayout rlManage = myMenuView.findViewById(R.id.rl_manage);
        TextView tvManage = myMenuView.findViewById(R.id.tv_manage);
        tvManage.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_floor_manage, 0, 0, 0);

        // A hidden footer is GONE and takes no space, which matches the 0 dp added in the
        // constructor.
        if (hideManage) {
            rlManage.setVisibility(View.GONE);
        } else {
            tvManage.setText(EAppUtils.getString(R.string.floor_manage_title));
            rlManage.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    // Opens management from the top Activity rather than the host, then closes the
                    // popup.
                    EActivityStartHelper.build(EAppUtils.getTopActivity(), FloorManageActivity.class).navigation();
                    dismiss();
                }
            });
        }

        adapter = new MyAdapter(myItems);
        adapter.setAutoSelect(true);
        adapter.setSingleSelectMode(true);
        myLv.setAdapter(adapter);
        myLv.setLayoutManager(new LinearLayoutManager(activity));
        myLv.addItemDecoration(EDividerUtil.getDefault(activity, myItems, false
                , activity.getColor(R.color.color_divide_line), 2, 0, 0, 0));

        // 选中
        for (int i = 0; i < myItems.size(); i++) {
            // Only the first floor whose id equals the stored current floor id is marked; if none
            // match, no row is selected.
            if (myItems.get(i).getId() == StorageHelper.readCurrentFloorRoomId()) {
                adapter.selectPosition(i);
                break;
            }
        }

        adapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int pos, int id) {
                // The caller is notified only after RoomCacheHelper has been given the chosen
                // floor.
                dismiss();
                RoomCacheHelper.setRoomInfoWhenSwitchFloor(activity, myItems.get(pos));
                // myOnItemClickListener must be non-null; it receives the adapter's position and
                // id unchanged.
                myOnItemClickListener.onClick(pos, id);
            }
        });

        // 通过设置window宽高来达到设置popupwindow宽高的目的
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) popupLL.getLayoutParams();
        // The content root gets the same pixel size as the popup window.
        lp.width = myWidth;
        lp.height = myHeight;
        popupLL.setLayoutParams(lp);

        if (!hideManage) {
            // 减去dp高度
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) myLv.getLayoutParams();
            lp2.width = myWidth;
            // The list shrinks by the 60 dp footer so both fit in the popup. A capped 460 dp popup
            // leaves 400 dp for a list that then scrolls. With the footer hidden, the list keeps
            // its layout height.
            lp2.height = myHeight - EConvertUtils.dip2px(EAppUtils.getApp(), 60);
            myLv.setLayoutParams(lp2);
        }
    }

    private void setPopup() {
        // 导入布局
        this.setContentView(myMenuView);

        //设置宽高
        // 设置弹出窗口的宽
        this.setWidth(myWidth);
        // 设置弹出窗口的高
        this.setHeight(myHeight);
        // 设置弹出窗口可获取焦点
        this.setFocusable(true);
    }

    public void show(View parent) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The whole Activity window drops to 40% alpha with FLAG_DIM_BEHIND while the popup is
        // open.
        lp.alpha = 0.4f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        this.update();

        //设置显示的位置
        showAsDropDown(parent, 0, -1000);

        // Set on every show, replacing any earlier listener. It restores alpha 1.0 and clears the
        // dim flag however the popup closes.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The base adapter tracks which row is selected; rows here show the floor name.
     */
    static class MyAdapter extends EBaseRecyclerAdapter<RoomInfo> {
        public MyAdapter(List<RoomInfo> data) {
            super(data, R.layout.item_alert);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_text, getItem(position).getName());
            // Passing 0 on unselected rows clears a check icon left from a recycled, selected row.
            holder.setTextViewDrawable(R.id.tv_text, 0, 0, isSelected(position) ? R.mipmap.icon_select_right : 0, 0);
        }
    }
}
