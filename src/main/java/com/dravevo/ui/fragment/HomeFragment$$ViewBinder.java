/*
 * Binds the HomeFragment's view fields and click handlers from an inflated layout, and clears
 * those fields again. bind looks up each view by id, casts it into the matching field on the
 * target, and attaches a debouncing click listener to the search field and to the two icons. All
 * three listeners forward to the target's onClickEvent. unbind nulls the five view fields.
 */
package com.dravevo.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravevo.enterplorer.R;
import com.dravevo.enterplorer.browser.HomeWebView;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field so that a failed lookup or cast reports which binding
    // broke.
    view = finder.findRequiredView(source, R.id.web_view_home, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_view_home, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.tl_home, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.tl_home, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.home_tab_num, "field 'tabCount'");
    target.tabCount = finder.castView(view, R.id.home_tab_num, "field 'tabCount'");
    view = finder.findRequiredView(source, R.id.rootview, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.rootview, "field 'rootView'");
    // The search field is both stored in a field and given a click listener, so its description
    // mentions both.
    view = finder.findRequiredView(source, R.id.search_field, "field 'search_field' and method 'onClickEvent'");
    target.search_field = finder.castView(view, R.id.search_field, "field 'search_field'");
    // The debouncing listener collapses rapid repeated taps into a single doClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    // These two icons are not stored in fields; they are only looked up to attach the shared click
    // handler.
    view = finder.findRequiredView(source, R.id.left_collection_icon, "method 'onClickEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_tab_icon, "method 'onClickEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners set in bind stay on their views.
    target.mWebView = null;
    target.mToolbar = null;
    target.tabCount = null;
    target.rootView = null;
    target.search_field = null;
  }
}
