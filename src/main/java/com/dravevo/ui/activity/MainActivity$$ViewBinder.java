/*
 * Looks up the required view with id main_drawer_layout in the bound source and assigns it to the
 * activity's mDrawerLayout field. unbind sets that field back to null so the activity no longer
 * holds the view.
 */
package com.dravevo.ui.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

public class MainActivity$$ViewBinder<T extends com.dravevo.ui.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.main_drawer_layout, "field 'mDrawerLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mDrawerLayout = null;
  }
}
