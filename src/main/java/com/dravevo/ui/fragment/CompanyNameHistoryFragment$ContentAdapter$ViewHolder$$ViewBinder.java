/*
 * Fills and clears a row's ViewHolder fields: bind finds the required name text and remove icon by
 * id in the row view and casts each into its field, and unbind sets both fields back to null.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

public class CompanyNameHistoryFragment$ContentAdapter$ViewHolder$$ViewBinder<T extends CompanyNameHistoryFragment.ContentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_domain, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.old_domain, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.old_data_remove, "field 'ivCloseItem'");
    target.ivCloseItem = finder.castView(view, R.id.old_data_remove, "field 'ivCloseItem'");
  }

  @Override
  public void unbind(T target) {
    target.tvCompanyName = null;
    target.ivCloseItem = null;
  }
}
