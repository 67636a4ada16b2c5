/*
 * Copies seven views of the SSO detail layout into the matching fields of a
 * SSOSettingDetailActivity, and clears them again. bind looks up each resource id in the source
 * through the finder, then casts the view to the field's declared type. The quoted field text is
 * only the description passed to the finder for its error messages. unbind nulls the same seven
 * fields, so the two methods must stay in step whenever a bound field is added or removed.
 */
package com.dravevo.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

public class SSOSettingDetailActivity$$ViewBinder<T extends SSOSettingDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails on an absent id instead of returning null, so every field here is
   * non-null once bind returns, and the activity code uses them without checks.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.et_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.et_sso_user_name, "field 'etUserName'");
    target.etUserName = finder.castView(view, R.id.et_sso_user_name, "field 'etUserName'");
    view = finder.findRequiredView(source, R.id.et_sso_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_sso_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.et_sso_confrim_password, "field 'etConfirmPassword'");
    target.etConfirmPassword = finder.castView(view, R.id.et_sso_confrim_password, "field 'etConfirmPassword'");
    view = finder.findRequiredView(source, R.id.btn_sso_confirm, "field 'tvSSOConfirm'");
    target.tvSSOConfirm = finder.castView(view, R.id.btn_sso_confirm, "field 'tvSSOConfirm'");
    view = finder.findRequiredView(source, R.id.tv_sso_user_name, "field 'tv_sso_user_name'");
    target.tv_sso_user_name = finder.castView(view, R.id.tv_sso_user_name, "field 'tv_sso_user_name'");
    view = finder.findRequiredView(source, R.id.tv_sso_password, "field 'tv_sso_password'");
    target.tv_sso_password = finder.castView(view, R.id.tv_sso_password, "field 'tv_sso_password'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.etUserName = null;
    target.etPassword = null;
    target.etConfirmPassword = null;
    target.tvSSOConfirm = null;
    target.tv_sso_user_name = null;
    target.tv_sso_password = null;
  }
}
