/*
 * Copies the two views that BrowserFragment marks with @Bind out of its inflated layout into its
 * fields, and clears both fields again on unbind.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

public class BrowserFragment$$ViewBinder<T extends BrowserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_menu_more, "field 'mMenuView'");
    target.mMenuView = view;
    // findRequiredView raises an error naming the quoted field when the id is missing from the
    // layout; castView then types the found view as the ProgressBar field.
    view = finder.findRequiredView(source, R.id.tab_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.tab_progress_bar, "field 'mProgressBar'");
  }

  @Override
  public void unbind(T target) {
    target.mMenuView = null;
    target.mProgressBar = null;
  }
}
