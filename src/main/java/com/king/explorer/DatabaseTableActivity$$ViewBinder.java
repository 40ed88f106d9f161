/*
 * Connects DatabaseTableActivity's tableDatabase field to the view with id tableDatabase when
 * ButterKnife binds the activity, failing with the field's name if the layout lacks that id, and
 * sets the field back to null on unbind.
 */
package com.king.explorer;

import android.view.View;
import android.widget.TableLayout;

import butterknife.ButterKnife;

public class DatabaseTableActivity$$ViewBinder<T extends com.king.explorer.DatabaseTableActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tableDatabase, "field 'tableDatabase'");
    target.tableDatabase = finder.castView(view, R.id.tableDatabase, "field 'tableDatabase'");
  }

  @Override public void unbind(T target) {
    target.tableDatabase = null;
  }
}
