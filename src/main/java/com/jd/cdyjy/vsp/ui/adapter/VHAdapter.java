/*
 * Backs a ListView-style list with a mutable list of arbitrary objects and builds each row through
 * a view holder that a subclass supplies. getView asks the subclass for a holder and a row view
 * only when no recycled view is given, keeps the holder in the view's tag, and on every call fills
 * it with the item at that position. The mutators that end in NoNotifyUI change the list without
 * refreshing, so the caller must call notifyDataSetChanged afterwards.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class VHAdapter extends BaseAdapter {
    /**
     * This only presizes the list; it still grows past 20 items.
     */
    private static int LIST_CAPACITY_SIZE = 20;

    protected List<Object> mItems = new ArrayList<Object>(LIST_CAPACITY_SIZE);

    protected Activity mContext;

    protected LayoutInflater mInflater;

    public VHAdapter(Activity context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list with the caller's list, so later edits through this adapter change
     * that list. A different old list is cleared first, which also empties it for anyone else holding it.
     */
    public void setItems(ArrayList<Object> list) {
        if (this.mItems != list) this.mItems.clear();
        this.mItems = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list set to null through setItems counts as zero rows here.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing, e.g. position 5 on a 5-item list.
        return mItems.size() > 0 && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id shifts when items are inserted or removed
        // before it.
        return position;
    }

    public void removeAll() {
        this.mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The caller must call notifyDataSetChanged before the list is shown again, or the widget
     * works from a stale count.
     */
    public void removeAllNoNotifyUI() {
        this.mItems.clear();
    }

    public void addNoNotifyUI(Object entity) {
        this.mItems.add(entity);
    }

    /**
     * This does not refresh the UI, and an out-of-range index is ignored silently.
     */
    public void replace(int index, Object entity) {
        if (mItems.size() > 0 && index >= 0 && index < mItems.size()) {
            this.mItems.set(index, entity);
        }
    }

    public void add(Object entity) {
        this.mItems.add(entity);
        notifyDataSetChanged();
    }

    public void insert(int index, Object entity) {
        // A negative index is clamped to 0, so the item goes to the head. An index past the size
        // still throws from the list.
        if (index < 0) index = 0;
        this.mItems.add(index, entity);
        notifyDataSetChanged();
    }

    public void insertNoNotifyUI(int index, Object entity) {
        // There is no clamping here, so a negative index throws.
        this.mItems.add(index, entity);
    }

    public void update(Object oldEntity, Object newEntity) {
        // The new entity takes the old one's slot, e.g. update(b, x) on [a, b, c] gives [a, x, c].
        // If oldEntity is absent, nothing changes but the UI is still refreshed.
        int index = this.mItems.indexOf(oldEntity);
        if (index >= 0 && index < this.mItems.size()) {
            this.mItems.remove(oldEntity);
            this.mItems.add(index, newEntity);
        }
        notifyDataSetChanged();
    }

    public void remove(Object entity) {
        // A null entity is ignored, and only the first equal element is removed.
        if (entity != null) {
            this.mItems.remove(entity);
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        if (mItems.size() > 0 && index >= 0 && index < mItems.size()) {
            this.mItems.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * This returns the live list, so edits through it skip notifyDataSetChanged.
     */
    public List<Object> items() {
        return this.mItems;
    }

    /**
     * getView calls this only when it has no recycled view to reuse.
     */
    protected abstract VH createViewHolder(int position);

    /**
     * If this returns null, getView returns null for that row and creates no holder.
     */
    protected abstract View createItemView(int position, ViewGroup parent);

    /**
     * setupViewItem runs once for each newly created row view to bind its subviews. fillViewItem
     * runs on every getView, with getItem's result, which may be null.
     */
    protected abstract class VH {

        public abstract void setupViewItem(View root, int position);

        public abstract void fillViewItem(Object entity, int position);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH vh;
        if (convertView == null) {
            vh = createViewHolder(position);
            // The holder is created before the view exists, so it must not touch views until
            // setupViewItem.
            convertView = createItemView(position, parent);
            if (convertView == null)
                return null;
            vh.setupViewItem(convertView, position);
            // Storing the holder in the tag lets the else branch reuse it when this view is
            // recycled.
            convertView.setTag(vh);
        } else {
            vh = (VH) convertView.getTag();
        }

        if (vh != null) {
            vh.fillViewItem(getItem(position), position);
        }
        return convertView;
    }
}
