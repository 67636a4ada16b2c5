/*
 * Connects the views of a ContactsFragment layout to the fragment's fields and clears them again.
 * bind looks up each of six views by resource id in source, requiring it to be present, casts it
 * to the field's type and stores it on target. unbind sets the same six fields back to null so the
 * fragment no longer refers to the views.
 */
package io.rong.app.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;
import com.dravevo.ui.view.SimpleSwipeRefreshLayout;

public class ContactsFragment$$ViewBinder<T extends ContactsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: findRequiredView locates the view and castView converts it. The
    // quoted description names the field in ButterKnife's error when the view is missing or has
    // the wrong type.
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mRefreshView'");
    target.mRefreshView = finder.castView(view, R.id.swipe_container, "field 'mRefreshView'");
    view = finder.findRequiredView(source, org.xwalk.core.R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, org.xwalk.core.R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.iv_right_icon, "field 'ivRightIcon'");
    target.ivRightIcon = finder.castView(view, R.id.iv_right_icon, "field 'ivRightIcon'");
    view = finder.findRequiredView(source, R.id.title_bar_content, "field 'rlTitleContent'");
    target.rlTitleContent = finder.castView(view, R.id.title_bar_content, "field 'rlTitleContent'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tlTabs'");
    target.tlTabs = finder.castView(view, R.id.tab_layout, "field 'tlTabs'");
  }

  /**
   * Clears exactly the fields that bind set.
   */
  @Override
  public void unbind(T target) {
    target.mRefreshView = null;
    target.pager = null;
    target.tvCompanyName = null;
    target.ivRightIcon = null;
    target.rlTitleContent = null;
    target.tlTabs = null;
  }
}
