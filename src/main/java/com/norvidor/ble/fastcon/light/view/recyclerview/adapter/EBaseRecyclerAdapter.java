package com.norvidor.ble.fastcon.light.view.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * RecyclerView adapter over a list of beans, one layout per view type, with row clicks, long
 * clicks and a single or multiple selection of rows (kept by position).
 */
public class EBaseRecyclerAdapter<T> extends RecyclerView.Adapter<EBaseViewHolder> {

    /**
     * Row click: the row's position and its view type.
     */
    public interface OnClickListener {
        void onClick(int position, int viewType);
    }

    /**
     * Row long click: the row's position and its view type; true when handled.
     */
    public interface OnLongClickListener {
        boolean onLongClick(int position, int viewType);
    }

    /**
     * Called after the selection has changed.
     */
    public interface OnSelectionChangeListener {
        boolean onChange();
    }

    protected List<T> mBeans;
    private int mLayoutId;
    private boolean mAutoSelect;
    private boolean mSingleSelectMode;
    private boolean mCanAntiSelect = true;
    private final TreeSet<Integer> mSelection = new TreeSet<>();
    private OnClickListener mOnItemClickListener;
    private OnLongClickListener mOnItemLongClickListener;
    private OnSelectionChangeListener mOnSelectionChangeListener;

    /**
     * For subclasses that give their layouts through layoutId(viewType).
     */
    public EBaseRecyclerAdapter(List<T> beans) {
        this(beans, 0);
    }

    public EBaseRecyclerAdapter(List<T> beans, int layoutId) {
        mBeans = beans;
        mLayoutId = layoutId;
    }

    /**
     * The layout of rows of the given view type; the one given to the constructor by default.
     */
    protected int layoutId(int viewType) {
        return mLayoutId;
    }

    @Override
    public EBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId(viewType), parent, false);
        return new EBaseViewHolder(view);
    }

    /**
     * Sets the row's click (onItemClick) and long click; subclasses call it first, then fill the
     * row.
     */
    @Override
    public void onBindViewHolder(EBaseViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                onItemClick(pos, getItemViewType(pos));
            }
        });
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    return pos != RecyclerView.NO_POSITION
                            && mOnItemLongClickListener.onLongClick(pos, getItemViewType(pos));
                }
            });
        } else {
            holder.itemView.setOnLongClickListener(null);
        }
    }

    /**
     * A row click: with auto select the row is selected first, then the listener is told.
     */
    public void onItemClick(int position, int viewType) {
        if (mAutoSelect) {
            select(position);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(position, viewType);
        }
    }

    @Override
    public int getItemCount() {
        return mBeans == null ? 0 : mBeans.size();
    }

    public T getItem(int position) {
        return mBeans.get(position);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    /**
     * With auto select a row click selects it.
     */
    public void setAutoSelect(boolean autoSelect) {
        mAutoSelect = autoSelect;
    }

    /**
     * In single select mode at most one row is selected.
     */
    public void setSingleSelectMode(boolean singleSelectMode) {
        mSingleSelectMode = singleSelectMode;
    }

    /**
     * Whether a click on the selected row of single select mode clears it.
     */
    public void setCanAntiSelect(boolean canAntiSelect) {
        mCanAntiSelect = canAntiSelect;
    }

    public boolean isSelected(int position) {
        return mSelection.contains(position);
    }

    /**
     * In single select mode the row becomes the only selected one (or, when it was and anti-select
     * is on, none is); otherwise its selection flips.
     */
    public void selectPosition(int position) {
        if (mSingleSelectMode) {
            boolean clear = mCanAntiSelect && mSelection.contains(position);
            mSelection.clear();
            if (!clear) {
                mSelection.add(position);
            }
        } else if (!mSelection.remove(position)) {
            mSelection.add(position);
        }
        selectionChanged();
    }

    /**
     * As a row click does; the same as selectPosition.
     */
    public void select(int position) {
        selectPosition(position);
    }

    /**
     * Selects every row (true) or none (false).
     */
    public void selectAll(boolean select) {
        mSelection.clear();
        if (select) {
            for (int i = 0; i < getItemCount(); i++) {
                mSelection.add(i);
            }
        }
        selectionChanged();
    }

    /**
     * The selected positions, in ascending order.
     */
    public List<Integer> getSelectionIndex() {
        List<Integer> list = new ArrayList<>();
        for (Integer i : mSelection) {
            if (i < getItemCount()) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * The selected beans, in list order.
     */
    public List<T> getSelection() {
        List<T> list = new ArrayList<>();
        for (Integer i : getSelectionIndex()) {
            list.add(mBeans.get(i));
        }
        return list;
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onChange();
        }
    }
}
