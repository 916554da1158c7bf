/*
 * Holds one row view and caches its child views by id, so a found view is looked up with
 * findViewById only once. The setters fetch a child through get, cast it to the type they need,
 * change it and return the holder, so calls can be chained.
 */
package com.norvidor.ble.fastcon.light.view.recyclerview.adapter;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of EBaseRecyclerAdapter: finds the row's views by id once and sets them.
 */
public class EBaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public EBaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V get(int id) {
        // A null result is stored too, so an id that is not in the row is searched again on each
        // call.
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        // Unchecked cast: the type comes from the caller's assignment, and a view of another type
        // fails with ClassCastException there.
        return (V) view;
    }

    public EBaseViewHolder setText(int id, CharSequence text) {
        TextView view = get(id);
        view.setText(text);
        return this;
    }

    public EBaseViewHolder setText(int id, int stringId) {
        TextView view = get(id);
        view.setText(stringId);
        return this;
    }

    public EBaseViewHolder setTextColor(int id, int color) {
        TextView view = get(id);
        view.setTextColor(color);
        return this;
    }

    public EBaseViewHolder setTextColorRes(int id, int colorRes) {
        // Resolves the colour resource through the row's context, then sets it as setTextColor
        // does.
        return setTextColor(id, itemView.getContext().getColor(colorRes));
    }

    public EBaseViewHolder setTextStyle(int id, int style) {
        TextView view = get(id);
        // style is a Typeface style such as Typeface.BOLD, applied with the default font family.
        view.setTypeface(Typeface.defaultFromStyle(style));
        return this;
    }

    public EBaseViewHolder setTextViewGravity(int id, int gravity) {
        TextView view = get(id);
        view.setGravity(gravity);
        return this;
    }

    /**
     * Drawables (resource ids, 0 for none) left, top, right and bottom of the text.
     */
    public EBaseViewHolder setTextViewDrawable(int id, int left, int top, int right, int bottom) {
        TextView view = get(id);
        // Each drawable is sized by its own intrinsic bounds.
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        return this;
    }

    public EBaseViewHolder setImageResource(int id, int resId) {
        ImageView view = get(id);
        view.setImageResource(resId);
        return this;
    }

    public EBaseViewHolder setBackgroundRes(int id, int resId) {
        get(id).setBackgroundResource(resId);
        return this;
    }

    public EBaseViewHolder setBackgroundColor(int id, int color) {
        get(id).setBackgroundColor(color);
        return this;
    }

    public EBaseViewHolder setVisible(int id, boolean visible) {
        // false gives GONE, so the view takes no space instead of leaving a blank.
        return setVisible(id, visible ? View.VISIBLE : View.GONE);
    }

    public EBaseViewHolder setVisible(int id, int visibility) {
        get(id).setVisibility(visibility);
        return this;
    }

    public EBaseViewHolder setSelect(int id, boolean selected) {
        get(id).setSelected(selected);
        return this;
    }

    public EBaseViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        get(id).setOnClickListener(listener);
        return this;
    }

    /**
     * Margins in pixels; the view must sit in a layout with margins.
     */
    public EBaseViewHolder setViewGroupMargin(int id, int left, int top, int right, int bottom) {
        View view = get(id);
        // Fails with ClassCastException when the parent's layout params have no margins.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        // Setting the params again makes the view lay out with the new margins.
        view.setLayoutParams(lp);
        return this;
    }
}
