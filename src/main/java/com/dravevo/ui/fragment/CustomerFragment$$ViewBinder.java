/*
 * Wires the six @Bind fields of CustomerFragment to their views: bind looks each id up under the
 * given source and casts the view to the field's type, and unbind clears those same fields.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

public class CustomerFragment$$ViewBinder<T extends CustomerFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One temporary view is reused for every lookup; findRequiredView fails with the quoted
        // field description when an id is absent, so a layout lacking any of these ids stops
        // binding at that point.
        View view;
        view = finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'");
        target.tvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'tvCompanyName'");
        view = finder.findRequiredView(source, R.id.iv_right_icon, "field 'ivRightIcon'");
        target.ivRightIcon = finder.castView(view, R.id.iv_right_icon, "field 'ivRightIcon'");
        view = finder.findRequiredView(source, R.id.title_bar_content, "field 'rlTitleContent'");
        target.rlTitleContent = finder.castView(view, R.id.title_bar_content, "field 'rlTitleContent'");
        view = finder.findRequiredView(source, R.id.sb_auto_update, "field 'mSwitchButton'");
        target.mSwitchButton = finder.castView(view, R.id.sb_auto_update, "field 'mSwitchButton'");
        view = finder.findRequiredView(source, R.id.logout, "field 'logout'");
        target.logout = finder.castView(view, R.id.logout, "field 'logout'");
        view = finder.findRequiredView(source, R.id.develop, "field 'develop'");
        target.develop = finder.castView(view, R.id.develop, "field 'develop'");
    }

    @Override
    public void unbind(T target) {
        // Clearing these references lets the views be collected once the fragment's view is gone;
        // bind must run again before the fields are used.
        target.tvCompanyName = null;
        target.ivRightIcon = null;
        target.rlTitleContent = null;
        target.mSwitchButton = null;
        target.logout = null;
        target.develop = null;
    }
}
