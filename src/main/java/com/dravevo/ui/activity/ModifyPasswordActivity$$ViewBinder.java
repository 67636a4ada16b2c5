/*
 * Binds the title bar, confirm button and the two new-password fields of ModifyPasswordActivity by
 * ID, and clears them on unbind. Each lookup is required, so bind only works on a view tree that
 * holds all four IDs with the declared view types.
 */
package com.dravevo.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.common.wedigt.YspButton;
import com.dravevo.enterplorer.R;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.enter_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.reset_pass_ok, "field 'mConfirmButton'");
    target.mConfirmButton = finder.castView(view, R.id.reset_pass_ok, "field 'mConfirmButton'");
    view = finder.findRequiredView(source, R.id.et_first_line_new_pas, "field 'mNewPassword'");
    target.mNewPassword = finder.castView(view, R.id.et_first_line_new_pas, "field 'mNewPassword'");
    view = finder.findRequiredView(source, R.id.et_confirm_line_new_pas, "field 'mNewConfirmPassword'");
    target.mNewConfirmPassword = finder.castView(view, R.id.et_confirm_line_new_pas, "field 'mNewConfirmPassword'");
  }

  /**
   * Drops all four view references held by the activity so they can be released after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mConfirmButton = null;
    target.mNewPassword = null;
    target.mNewConfirmPassword = null;
  }
}
