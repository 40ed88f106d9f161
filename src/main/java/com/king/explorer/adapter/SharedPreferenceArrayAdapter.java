/*
 * Lists the entries of a shared preferences file, each row showing its key, type and value.
 * Filtering keeps an entry when the lowered typed text appears in its lowered key.
 */
package com.king.explorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.king.explorer.R;
import com.king.explorer.model.SharedPreference;

import java.util.List;

/**
 * A row per preference: its key, type and value. The filter keeps the entries whose key holds
 * the text.
 */
public class SharedPreferenceArrayAdapter extends FilterableListAdapter<SharedPreference> {

    public SharedPreferenceArrayAdapter(Context context, List<SharedPreference> sharedPreferences) {
        super(context, sharedPreferences);
    }

    /**
     * Appends to the full list without notifying, so the row appears only after the next
     * notifyDataSetChanged or filter run. While a filter is active the shown list is a separate
     * list and does not get the new entry.
     */
    public void add(SharedPreference sharedPreference) {
        items.add(sharedPreference);
    }

    @Override
    boolean matches(SharedPreference sharedPreference, String text) {
        return sharedPreference.getKey().toLowerCase().contains(text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.shared_preference_list_item, parent, false);
        SharedPreference sharedPreference = get(position);

        ((TextView) row.findViewById(R.id.tvKey)).setText(sharedPreference.getKey());
        ((TextView) row.findViewById(R.id.tvType)).setText(sharedPreference.getType());
        ((TextView) row.findViewById(R.id.tvValue)).setText(sharedPreference.getValue());
        return row;
    }
}
