/*
 * Lists one block per hour: a title line, then one line per recording with its start and end as
 * hh:mm:ss. Each bind rebuilds the block's text views from its RecordItemData. notifyPlayChanged
 * stores the playing record and rebinds everything, and the line whose record compares equal to it
 * takes the playing colour. A tap on a line only posts OnPlayRecordEvent on the default EventBus.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrofen.sdk.bean.VideoTimeRecord;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnPlayRecordEvent;
import com.norvidor.ble.fastcon.light.fenrofen.logic.RecordItemData;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * SD card history list: one row per hour with its recordings; tapping a recording posts
 * OnPlayRecordEvent and the playing one is marked.
 */
public class HistoryRecordAdapter extends RecyclerView.Adapter<HistoryRecordAdapter.GroupHolder> {
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_PLAYING = Color.parseColor("#2F6FD6");

    /**
     * Held as passed in; after changing it, the owner must call a notify method.
     */
    private final List<RecordItemData> mData;
    private VideoTimeRecord mPlaying;

    public HistoryRecordAdapter(List<RecordItemData> data) {
        mData = data;
    }

    /** Marks the recording now playing. */
    public void notifyPlayChanged(VideoTimeRecord playing) {
        mPlaying = playing;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout group = new LinearLayout(parent.getContext());
        group.setOrientation(LinearLayout.VERTICAL);
        group.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GroupHolder(group);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        RecordItemData item = mData.get(position);
        LinearLayout group = holder.group;
        // Clears rows left from the position this recycled holder showed before.
        group.removeAllViews();
        group.addView(text(group, item.titleTime, 16, COLOR_NORMAL));
        // A null list shows the hour title alone.
        if (item.dataList == null) {
            return;
        }
        for (VideoTimeRecord record : item.dataList) {
            // Matched by compareTo rather than identity, so an equal record from a reloaded list
            // is still marked.
            boolean playing = mPlaying != null && mPlaying.compareTo(record) == 0;
            // Each field is padded to two digits, e.g. 9:05:00 to 10:00:30 reads "09:05:00 -
            // 10:00:30".
            TextView row = text(group, String.format(Locale.ENGLISH, "%02d:%02d:%02d - %02d:%02d:%02d",
                    record.StartHour, record.StartMinute, record.StartSecond,
                    record.EndHour, record.EndMinute, record.EndSecond), 14, playing ? COLOR_PLAYING : COLOR_NORMAL);
            row.setOnClickListener(v -> EventBus.getDefault().post(new OnPlayRecordEvent(record)));
            group.addView(row);
        }
    }

    private static TextView text(ViewGroup parent, String value, int sp, int color) {
        TextView tv = new TextView(parent.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
        // 8 dp top and bottom, 16 dp left and right.
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setText(value);
        return tv;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Holds the row of one hour. */
    static class GroupHolder extends RecyclerView.ViewHolder {
        final LinearLayout group;

        GroupHolder(LinearLayout group) {
            super(group);
            this.group = group;
        }
    }
}
