/*
 * Feeds a sectioned header list with three fixed sections. Each section takes its rows from the
 * map entry named by SECTIONS at the same index and its title from HEADERS at that index. Rows
 * show their toString, and a tap on a row is passed to the callback set by setClickCallback as a
 * section number and a row number.
 */
package com.king.explorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.king.explorer.R;
import com.king.explorer.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The sections of an app's data: its shared preferences files, its databases and its files, a
 * row per entry of the section's list.
 */
public class AppSectionAdapter extends SectionAdapter {

    public interface ClickCallback {
        void click(int section, int row);
    }

    // the sections, in the order of ClickCallback's section numbers
    private static final String[] SECTIONS = {Utils.SHARED_PREFS, Utils.DATABASES, Utils.FILES};
    /**
     * Kept parallel to SECTIONS, so index 1 pairs the databases folder with its header.
     */
    private static final int[] HEADERS = {R.string.shared_preferences, R.string.databases, R.string.files};

    private final Context context;
    /**
     * Only swapFiles replaces this map, and this class never edits it in place.
     */
    private Map<String, List<?>> files;
    private ClickCallback clickCallback;

    public AppSectionAdapter(Context context, Map<String, List<?>> files) {
        this.context = context;
        this.files = files;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void swapFiles(Map<String, List<?>> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    private List<?> rows(int section) {
        List<?> rows = files.get(SECTIONS[section]);
        // A folder missing from the map gives an empty section, so only its header shows instead
        // of a failure on null.
        return rows != null ? rows : Collections.emptyList();
    }

    @Override
    public int numberOfSections() {
        return SECTIONS.length;
    }

    @Override
    public int numberOfRows(int section) {
        return rows(section).size();
    }

    @Override
    public Object getRowItem(int section, int row) {
        return rows(section).get(row);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TextView header = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.section_header_item, parent, false));
        header.setText(HEADERS[section]);
        return header;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        TextView tvRow = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.simple_list_item_1, parent, false));
        // String.valueOf lets the lists hold any element type, and a null element shows as "null".
        tvRow.setText(String.valueOf(getRowItem(section, row)));
        return tvRow;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
        // Taps made before a callback is set are ignored.
        if (clickCallback != null) {
            clickCallback.click(section, row);
        }
    }
}
