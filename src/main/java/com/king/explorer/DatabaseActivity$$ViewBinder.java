/*
 * Assigns DatabaseActivity's table list view from the view tree when ButterKnife.bind runs and
 * clears it on unbind; a missing view id makes binding fail, naming the quoted field.
 */
package com.king.explorer;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class DatabaseActivity$$ViewBinder<T extends DatabaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvDatabaseTables, "field 'lvDatabaseTables'");
    target.lvDatabaseTables = finder.castView(view, R.id.lvDatabaseTables, "field 'lvDatabaseTables'");
  }

  @Override public void unbind(T target) {
    target.lvDatabaseTables = null;
  }
}
