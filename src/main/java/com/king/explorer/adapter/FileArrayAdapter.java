/*
 * Lists File objects, each row with its name and a folder or file label taken from isDirectory.
 */
package com.king.explorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.king.explorer.R;

import java.io.File;
import java.util.List;

/**
 * A row per file: its name, and whether it is a folder.
 */
public class FileArrayAdapter extends ArrayAdapter<File> {

    public FileArrayAdapter(Context context, List<File> files) {
        // The resource id 0 is never inflated, because getView inflates file_list_item itself.
        super(context, 0, files);
    }

    /**
     * With ArrayAdapter's default notify-on-change, clear and addAll each call
     * notifyDataSetChanged.
     */
    public void swapFiles(List<File> files) {
        clear();
        addAll(files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.file_list_item, parent, false);
        File file = getItem(position);

        ((TextView) row.findViewById(R.id.tvName)).setText(file.getName());
        ((TextView) row.findViewById(R.id.tvKind)).setText(file.isDirectory() ? R.string.folder : R.string.file);
        return row;
    }
}
