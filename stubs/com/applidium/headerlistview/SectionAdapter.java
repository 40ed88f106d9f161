/*
 * Stand-in for the HeaderListView library, which no registry serves: an adapter that lays its
 * sections out as one list, each section's header followed by its rows.
 */
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final int HEADER = -1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    /**
     * A tap on a row (not a header) of the section.
     */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    /**
     * The section of a list position and the row in it, HEADER for the section's header.
     */
    private int[] sectionAndRow(int position) {
        for (int section = 0; section < numberOfSections(); section++) {
            int size = numberOfRows(section) + 1;
            if (position < size) {
                return new int[]{section, position - 1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] place = sectionAndRow(position);
        return place[1] == HEADER ? null : getRowItem(place[0], place[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAndRow(position)[1] == HEADER ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return sectionAndRow(position)[1] != HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = sectionAndRow(position);
        return place[1] == HEADER ? getSectionHeaderView(place[0], convertView, parent)
                : getRowView(place[0], place[1], convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] place = sectionAndRow(position);
        if (place[1] != HEADER) {
            onRowItemClick(parent, view, place[0], place[1], id);
        }
    }
}
