/*
 * Small drop-down menu with two fixed entries: the floor management title at position 0 and the
 * room management title at position 1. Tapping an entry closes the menu and passes its position
 * and id to the caller's listener, which decides what to open. The constructor builds the list and
 * gives the content and window the same size. show dims the host Activity window until the menu is
 * dismissed.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.util.ESettings;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomAndFloorPopup extends PopupWindow {

    private RecyclerView myLv;
    private List<String> myItems;
    private int myHeight;

    private int myWidth;
    private LayoutInflater inflater = null;
    private EBaseRecyclerAdapter.OnClickListener myOnItemClickListener;
    private MyAdapter adapter;
    private View myMenuView;
    private Activity activity;

    private RelativeLayout popupLL;

    public RoomAndFloorPopup(Activity context, EBaseRecyclerAdapter.OnClickListener onItemClickListener) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        myMenuView = inflater.inflate(R.layout.view_dev_list_alert, null);
        activity = context;
        // The order of these adds fixes the positions the listener receives, so reordering them
        // changes what callers get.
        myItems = new ArrayList<>();
        myItems.add(context.getString(R.string.floor_manage_title));
        myItems.add(context.getString(R.string.device_title_room_manage));
        myOnItemClickListener = onItemClickListener;
        // Width is 40% of ESettings.P_WIDTH, truncated; a P_WIDTH of 1080 gives 432 px.
        myWidth = (int) (ESettings.P_WIDTH * 0.4f);
        // 57 dp per row with no cap, so the two entries give 114 dp.
        myHeight = myItems.size() * EConvertUtils.dip2px(activity, 57);
        initWidget();
        setPopup();
    }

    private void initWidget() {
        myLv = myMenuView.findViewById(R.id.rv_content);
        popupLL = myMenuView.findViewById(R.id.rl_content);

        adapter = new MyAdapter(myItems);
        adapter.setAutoSelect(true);
        adapter.setSingleSelectMode(true);
        myLv.setAdapter(adapter);
        myLv.setLayoutManager(new LinearLayoutManager(activity));
        myLv.addItemDecoration(EDividerUtil.getDefault(activity, myItems, false));

        adapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int pos, int id) {
                // The menu closes before the caller's listener runs, and that listener must be
                // non-null.
                dismiss();
                myOnItemClickListener.onClick(pos, id);
            }
        });

        // 通过设置window宽高来达到设置popupwindow宽高的目的
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupLL.getLayoutParams();
        // The root layout takes the same pixel size the window gets in setPopup.
        lp.width = myWidth;
        lp.height = myHeight;
        popupLL.setLayoutParams(lp);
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
        // The host window drops to 40% alpha with FLAG_DIM_BEHIND, and the dismiss listener below
        // reverses this.
        lp.alpha = 0.4f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        this.update();

        //设置显示的位置 x y
        showAsDropDown(parent, -300, -30);

        // Replaces any earlier listener on each show and undoes the dimming however the menu
        // closes.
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
     * Rows show the plain string centered, with no selection marker bound.
     */
    static class MyAdapter extends EBaseRecyclerAdapter<String> {

        public MyAdapter(List<String> data) {
            super(data, R.layout.item_alert_no_padding);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_text, getItem(position));
            holder.setTextViewGravity(R.id.tv_text, Gravity.CENTER);
        }
    }
}
