/*
 * Binds the five views of MainActivity's layout to its annotated fields and releases them again.
 * bind looks each view up by id in the given source, failing if it is absent, and casts it to the
 * field's declared type; unbind sets the same five fields back to null, so the activity must not
 * use them after unbinding.
 */
package com.king.explorer;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends com.king.explorer.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes to the finder so that a missing or wrongly typed view can be
    // reported by field name.
    view = finder.findRequiredView(source, R.id.pbLoading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.pbLoading, "field 'pbLoading'");
    view = finder.findRequiredView(source, R.id.lvApps, "field 'lvApps'");
    target.lvApps = finder.castView(view, R.id.lvApps, "field 'lvApps'");
    view = finder.findRequiredView(source, R.id.tvRootDialog, "field 'tvRootDialog'");
    target.tvRootDialog = finder.castView(view, R.id.tvRootDialog, "field 'tvRootDialog'");
    view = finder.findRequiredView(source, R.id.llApps, "field 'llApps'");
    target.llApps = finder.castView(view, R.id.llApps, "field 'llApps'");
    view = finder.findRequiredView(source, R.id.llNoRoot, "field 'llNoRoot'");
    target.llNoRoot = finder.castView(view, R.id.llNoRoot, "field 'llNoRoot'");
  }

  @Override public void unbind(T target) {
    target.pbLoading = null;
    target.lvApps = null;
    target.tvRootDialog = null;
    target.llApps = null;
    target.llNoRoot = null;
  }
}
