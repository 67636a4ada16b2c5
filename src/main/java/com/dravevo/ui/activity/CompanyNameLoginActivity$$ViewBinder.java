/*
 * Connects the company-name login screen's views to the activity's fields and sends their events
 * to its handler methods. bind looks up each required view in the source, casts it into the
 * matching field and attaches listeners. Text changes go to onTextChanged, touches on the name
 * field and the root layout go to rootViewTouchEvent, and clicks on the clear, show-history, next
 * and set-server views go to clickEvent. unbind nulls the same eight fields that bind assigned.
 */
package com.dravevo.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravevo.enterplorer.R;

public class CompanyNameLoginActivity$$ViewBinder<T extends CompanyNameLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names the field and both methods bound to this id, so the error raised for a
    // missing view lists all three.
    view = finder.findRequiredView(source, R.id.et_company_name, "field 'mCompanyNameEt', method 'onTextChanged', and method 'rootViewTouchEvent'");
    target.mCompanyNameEt = finder.castView(view, R.id.et_company_name, "field 'mCompanyNameEt'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam hands the CharSequence over as the Editable that the target's handler
        // declares; only this callback forwards, and the other two stay empty.
        target.onTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "onTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The result of rootViewTouchEvent is returned as is; that method always returns false, so
        // the touch is not consumed and the EditText still takes focus and input.
        return target.rootViewTouchEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_app_viersion, "field 'mAppVersionTv'");
    target.mAppVersionTv = finder.castView(view, R.id.tv_app_viersion, "field 'mAppVersionTv'");
    view = finder.findRequiredView(source, R.id.fl_more_company_name, "field 'mCompanyNameHisFl'");
    target.mCompanyNameHisFl = finder.castView(view, R.id.fl_more_company_name, "field 'mCompanyNameHisFl'");
    view = finder.findRequiredView(source, R.id.rl_root_view, "field 'mRootLoginFl' and method 'rootViewTouchEvent'");
    target.mRootLoginFl = finder.castView(view, R.id.rl_root_view, "field 'mRootLoginFl'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.rootViewTouchEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_company_login_content_edit, "field 'mContentEditRl'");
    target.mContentEditRl = finder.castView(view, R.id.rl_company_login_content_edit, "field 'mContentEditRl'");
    view = finder.findRequiredView(source, R.id.iv_clear_company_name, "field 'mClearTextImg' and method 'clickEvent'");
    target.mClearTextImg = finder.castView(view, R.id.iv_clear_company_name, "field 'mClearTextImg'");
    // ButterKnife's debouncing listener drops further clicks that arrive before the current click
    // has been handled, so a fast double tap does not run clickEvent twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_show_more_company_name, "field 'mShowCompanyNameIv' and method 'clickEvent'");
    target.mShowCompanyNameIv = finder.castView(view, R.id.iv_show_more_company_name, "field 'mShowCompanyNameIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mNextBtn' and method 'clickEvent'");
    target.mNextBtn = finder.castView(view, R.id.btn_next, "field 'mNextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    // This view gets only a click handler and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_set_server, "method 'clickEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
  }

  /**
   * Runs after the views are gone so the activity stops holding references to them.
   */
  @Override
  public void unbind(T target) {
    target.mCompanyNameEt = null;
    target.mAppVersionTv = null;
    target.mCompanyNameHisFl = null;
    target.mRootLoginFl = null;
    target.mContentEditRl = null;
    target.mClearTextImg = null;
    target.mShowCompanyNameIv = null;
    target.mNextBtn = null;
  }
}
