/*
 * Binds three views of a CollectionFragment into its fields and connects list item click, list
 * long click and button click to the fragment's methods. findRequiredView fails with an error
 * naming the listed field and methods when a view id is missing from the source. unbind clears
 * only the fields.
 */
package com.dravevo.ui.fragment;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravevo.enterplorer.R;

public class CollectionFragment$$ViewBinder<T extends CollectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view supplies the mListView field and both item listeners. The string names them all for
    // the error message if the view is absent.
    view = finder.findRequiredView(source, R.id.list_view_collection, "field 'mListView', method 'listViewItemClick', and method 'listViewItemLongClick'");
    target.mListView = finder.castView(view, R.id.list_view_collection, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.listViewItemClick(p0, p1, p2, p3);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The fragment's return value is passed back, so the fragment decides whether the long
          // press is consumed.
          return target.listViewItemLongClick(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.fab_collection, "field 'mFaBtn' and method 'fabBtnClick'");
    target.mFaBtn = finder.castView(view, R.id.fab_collection, "field 'mFaBtn'");
    // The debouncing listener drops rapid repeat taps, so one burst does not run fabBtnClick more
    // than once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.fabBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_collection_header_bg, "field 'mHeaderBackground'");
    target.mHeaderBackground = finder.castView(view, R.id.iv_collection_header_bg, "field 'mHeaderBackground'");
  }

  /**
   * Only the field references are cleared; the listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mFaBtn = null;
    target.mHeaderBackground = null;
  }
}
