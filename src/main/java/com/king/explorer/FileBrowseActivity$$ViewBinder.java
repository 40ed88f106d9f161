/*
 * Connects FileBrowseActivity's tvEmpty, lvFiles and pbLoading fields to the views with the same
 * ids when ButterKnife binds the activity, and sets all three back to null on unbind.
 * findRequiredView makes binding fail, naming the field, when the layout lacks one of these ids.
 */
package com.king.explorer;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FileBrowseActivity$$ViewBinder<T extends com.king.explorer.FileBrowseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tvEmpty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.lvFiles, "field 'lvFiles'");
    target.lvFiles = finder.castView(view, R.id.lvFiles, "field 'lvFiles'");
    view = finder.findRequiredView(source, R.id.pbLoading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.pbLoading, "field 'pbLoading'");
  }

  @Override public void unbind(T target) {
    target.tvEmpty = null;
    target.lvFiles = null;
    target.pbLoading = null;
  }
}
