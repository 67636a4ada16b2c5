/*
 * Binds the title bar, item container and alert switch of MessageAlertActivity by view ID, and
 * clears them again on unbind. Each lookup is required and each result is cast to the field's
 * type, so bind only works on a view tree that holds all three IDs with matching view types.
 */
package com.dravevo.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

public class MessageAlertActivity$$ViewBinder<T extends MessageAlertActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.enter_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.ll_message_alert_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.ll_message_alert_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.sb_message_alert, "field 'mMessageAlertSwitch'");
    target.mMessageAlertSwitch = finder.castView(view, R.id.sb_message_alert, "field 'mMessageAlertSwitch'");
  }

  /**
   * Nulls the same three fields, so the activity stops holding its views once unbinding happens.
   */
  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mContainer = null;
    target.mMessageAlertSwitch = null;
  }
}
