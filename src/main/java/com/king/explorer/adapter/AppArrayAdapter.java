/*
 * Lists installed apps, one row each with the app's name, package, icon and relative install time.
 * Filtering goes through FilterableListAdapter, which keeps an app when the lowered typed text
 * appears in its lowered name or package.
 */
package com.king.explorer.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.explorer.R;
import com.king.explorer.model.Package;

import java.util.List;

/**
 * A row per app: its icon, name, package and how long ago it was installed. The filter keeps the
 * apps whose name or package holds the text.
 */
public class AppArrayAdapter extends FilterableListAdapter<Package> {

    public AppArrayAdapter(Context context, List<Package> apps) {
        super(context, apps);
    }

    /**
     * Replaces both the full list and the shown list, so an active filter is dropped until the
     * filter runs again.
     */
    public void swapApps(List<Package> apps) {
        items = apps;
        shownItems = apps;
        notifyDataSetChanged();
    }

    @Override
    boolean matches(Package app, String text) {
        // The text arrives already lowered, so a search for "CHESS" becomes "chess" and matches an
        // app named "Chess".
        return app.getName().toLowerCase().contains(text) || app.getPackageName().toLowerCase().contains(text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        Package app = get(position);

        ((TextView) row.findViewById(R.id.tvName)).setText(app.getName());
        ((TextView) row.findViewById(R.id.tvPackage)).setText(app.getPackageName());
        ((TextView) row.findViewById(R.id.tvInstalled)).setText(DateUtils.getRelativeTimeSpanString(app.getInstalledAgo()));

        ImageView ivIcon = row.findViewById(R.id.ivIcon);
        try {
            ivIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // Clears the icon so that a reused row does not keep the icon of the app last drawn in
            // it.
            ivIcon.setImageDrawable(null);
        }
        return row;
    }
}
