/*
 * Connects DeveloperActivity's checkbox field and its two buttons to views in its layout. bind
 * looks up each view by id and fails if any is missing, then stores the checkbox in the target.
 * Clicks on both buttons are routed to OnSubmit through debouncing listeners, which drop rapid
 * repeat clicks. unbind only clears the field, leaving the listeners on the views.
 */
package com.dravevo.ui.activity;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravevo.enterplorer.R;

public class DeveloperActivity$$ViewBinder<T extends DeveloperActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_close_2_web_view, "field 'cbClose2WebView'");
    target.cbClose2WebView = finder.castView(view, R.id.cb_close_2_web_view, "field 'cbClose2WebView'");
    view = finder.findRequiredView(source, R.id.btn_send_log, "method 'OnSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnSubmit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_global_rt_settings, "method 'OnSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnSubmit(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.cbClose2WebView = null;
  }
}
