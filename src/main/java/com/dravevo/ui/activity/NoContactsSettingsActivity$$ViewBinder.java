/*
 * Binds the title bar with ID et_title_bar into NoContactsSettingsActivity and clears it on
 * unbind. The view must exist in the inflated layout as an EnterplorerTitleBar.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

public class NoContactsSettingsActivity$$ViewBinder<T extends NoContactsSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.et_title_bar, "field 'mTitleBar'");
  }

  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
  }
}
