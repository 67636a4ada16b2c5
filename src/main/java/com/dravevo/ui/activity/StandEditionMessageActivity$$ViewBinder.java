/*
 * Binds the view with id et_title_bar to the activity's mTitleBar field, failing if the view is
 * missing, and clears the field on unbind.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

public class StandEditionMessageActivity$$ViewBinder<T extends StandEditionMessageActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.et_title_bar, "field 'mTitleBar'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
  }

}
