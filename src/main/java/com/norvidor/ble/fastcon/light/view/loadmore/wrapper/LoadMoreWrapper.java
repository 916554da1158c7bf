/*
 * Wraps an adapter and adds one footer row after its rows, at a position equal to the wrapped item
 * count. The wrapped adapter creates and binds the rows before the footer. The footer shows a
 * spinner and a text picked by mLoadState, and it passes taps to the load-more listener only in
 * the LOADING_COMPLETE state. setLoadState redraws just the footer, while any change in the
 * wrapped adapter redraws everything.
 */
package com.norvidor.ble.fastcon.light.view.loadmore.wrapper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;

/**
 * Adds a footer row under another adapter's rows that shows the load-more state: 1 loading
 * (spinner), 2 loaded (tap to load more), 3 nothing more to load.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int LOADING = 1;
    public static final int LOADING_COMPLETE = 2;
    public static final int LOADING_END = 3;

    /**
     * Integer.MAX_VALUE marks the footer, so the wrapped adapter's own view types must use other
     * values.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mAdapter;
    private int mLoadState = LOADING_COMPLETE;
    private View.OnClickListener mLoadMoreClick;

    /**
     * Any change the wrapped adapter reports redraws the whole list.
     */
    public LoadMoreWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        mAdapter = adapter;
        // A change in the wrapped rows shifts the footer's position, so each change is passed on
        // as a full refresh of this adapter.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadState(int loadState) {
        mLoadState = loadState;
        // The footer is the last row, one past the wrapped rows.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Told when the footer is tapped in the loaded state.
     */
    public void setLoadMoreClick(View.OnClickListener listener) {
        mLoadMoreClick = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The position right after the wrapped rows is the footer; e.g. with 10 wrapped rows it is
        // position 10.
        return position == mAdapter.getItemCount() ? TYPE_FOOTER : mAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        LinearLayout footer = new LinearLayout(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Child 0 is the spinner and child 1 the text; onBindViewHolder finds them by these
        // indexes.
        footer.addView(new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(parent.getContext());
        text.setPadding(pad, 0, 0, 0);
        footer.addView(text);
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            mAdapter.onBindViewHolder(holder, position);
            return;
        }
        LinearLayout footer = (LinearLayout) holder.itemView;
        TextView text = (TextView) footer.getChildAt(1);
        // The spinner shows only while loading.
        footer.getChildAt(0).setVisibility(mLoadState == LOADING ? View.VISIBLE : View.GONE);
        switch (mLoadState) {
            case LOADING:
                text.setText(R.string.common_loading);
                break;
            case LOADING_END:
                text.setText(R.string.load_more_end);
                break;
            // LOADING_COMPLETE, and any value other than the three states, shows the tap text.
            default:
                text.setText(R.string.load_more_tap);
                break;
        }
        // Other states set null, so a recycled footer drops a listener left from an earlier state.
        footer.setOnClickListener(mLoadState == LOADING_COMPLETE ? mLoadMoreClick : null);
    }

    /**
     * The wrapped rows and the footer.
     */
    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + 1;
    }
}
