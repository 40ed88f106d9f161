package com.king.explorer.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose filter keeps the items that match the typed text, ignoring case.
 */
abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

    final Context context;
    // every item, and the ones the last filter kept
    List<T> items;
    List<T> shownItems;

    FilterableListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.shownItems = items;
    }

    /**
     * Whether the item matches the typed text, given in lower case.
     */
    abstract boolean matches(T item, String text);

    public void clear() {
        items.clear();
        shownItems = items;
        notifyDataSetChanged();
    }

    /**
     * The item in the row shown at this position.
     */
    public T get(int position) {
        return shownItems.get(position);
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                List<T> kept = new ArrayList<T>();
                for (T item : items) {
                    if (matches(item, text)) {
                        kept.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownItems = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
