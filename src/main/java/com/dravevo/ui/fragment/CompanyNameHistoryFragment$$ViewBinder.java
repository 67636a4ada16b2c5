/*
 * Connects the fragment's list view field to the inflated layout: bind looks up the required view
 * by its id in the source and casts it into mCompanyNameLv, and unbind sets that field back to
 * null.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

public class CompanyNameHistoryFragment$$ViewBinder<T extends CompanyNameHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_company_name_his, "field 'mCompanyNameLv'");
    target.mCompanyNameLv = finder.castView(view, R.id.list_company_name_his, "field 'mCompanyNameLv'");
  }

  @Override
  public void unbind(T target) {
    target.mCompanyNameLv = null;
  }
}
