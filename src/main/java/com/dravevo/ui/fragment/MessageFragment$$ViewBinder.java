/*
 * Connects four view fields of MessageFragment to views in the inflated layout by resource id, and
 * clears them again. bind looks up each view in source, which must contain all four ids, and casts
 * it to its field's type. unbind sets each field back to null so the fragment keeps no views once
 * its view is gone.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

public class MessageFragment$$ViewBinder<T extends com.dravevo.ui.fragment.MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field from its description string, if the id is absent.
    // castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.iv_right_icon, "field 'ivRightIcon'");
    target.ivRightIcon = finder.castView(view, R.id.iv_right_icon, "field 'ivRightIcon'");
    view = finder.findRequiredView(source, R.id.title_bar_content, "field 'rlTitleContent'");
    target.rlTitleContent = finder.castView(view, R.id.title_bar_content, "field 'rlTitleContent'");
    view = finder.findRequiredView(source, R.id.rl_msg_loading, "field 'rlLoading'");
    target.rlLoading = finder.castView(view, R.id.rl_msg_loading, "field 'rlLoading'");
  }

  @Override
  public void unbind(T target) {
    target.tvCompanyName = null;
    target.ivRightIcon = null;
    target.rlTitleContent = null;
    target.rlLoading = null;
  }
}
