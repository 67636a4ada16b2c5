/*
 * Binds GlobalRTSettingsActivity's runtime version field and wires the confirm button to
 * confirmRTVersion. The click goes through DebouncingOnClickListener, which drops rapid repeat
 * clicks. The button is not kept in a field, so unbind only clears etRuntimeVersion.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravevo.enterplorer.R;

/**
 * DESC: butterknife代码生成组件
 */
public class GlobalRTSettingsActivity$$ViewBinder<T extends GlobalRTSettingsActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target,
			Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.et_rt_version,
				"field 'etRuntimeVersion'");
		target.etRuntimeVersion = finder.castView(view, R.id.et_rt_version,
				"field 'etRuntimeVersion'");

		// Required lookup; the message names the method the click is bound to.
		view = finder.findRequiredView(source, R.id.btn_confirm_rt_version,
				"method 'confirmRTVersion'");

		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.confirmRTVersion();
			}
		});

	}

	@Override
	public void unbind(T target) {
		target.etRuntimeVersion = null;
	}
}
