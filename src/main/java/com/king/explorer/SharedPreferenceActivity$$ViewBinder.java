/*
 * Looks up the two views the activity's @Bind fields name, through the ButterKnife finder, and
 * casts them into the target's fields; bind must run before those fields are read.
 */
package com.king.explorer;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

public class SharedPreferenceActivity$$ViewBinder<T extends SharedPreferenceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pbLoading, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.pbLoading, "field 'pbLoading'");
    view = finder.findRequiredView(source, R.id.lvSharedPreference, "field 'lvSharedPreference'");
    target.lvSharedPreference = finder.castView(view, R.id.lvSharedPreference, "field 'lvSharedPreference'");
  }

  /**
   * Clears both view fields so the target stops holding views after unbinding.
   */
  @Override public void unbind(T target) {
    target.pbLoading = null;
    target.lvSharedPreference = null;
  }
}
