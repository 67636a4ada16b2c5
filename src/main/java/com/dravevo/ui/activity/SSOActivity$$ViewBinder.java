/*
 * Binds the title bar and the SSO settings list of SSOActivity by ID and nulls both on unbind.
 * Both are required lookups, so the layout must contain et_title_bar and list_sso_settings with
 * matching view types.
 */
package com.dravevo.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

public class SSOActivity$$ViewBinder<T extends SSOActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.et_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.list_sso_settings, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_sso_settings, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mListView = null;
  }
}
