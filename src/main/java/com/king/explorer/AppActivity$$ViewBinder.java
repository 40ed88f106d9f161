/*
 * Fills the @Bind fields of an AppActivity from its view tree when ButterKnife.bind runs, and
 * clears them on unbind so the activity stops holding its views.
 */
package com.king.explorer;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.applidium.headerlistview.HeaderListView;

public class AppActivity$$ViewBinder<T extends AppActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only to describe the field if the required view lookup fails.
    view = finder.findRequiredView(source, R.id.hlvapp, "field 'hlvApps'");
    target.hlvApps = finder.castView(view, R.id.hlvapp, "field 'hlvApps'");
    view = finder.findRequiredView(source, R.id.pbLoading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.pbLoading, "field 'pbLoading'");
  }

  @Override public void unbind(T target) {
    target.hlvApps = null;
    target.pbLoading = null;
  }
}
