/*
 * Binds the seven views of EnterplorerURLActivity's layout into its protected fields when
 * ButterKnife.bind runs, and clears them again on unbind. Each lookup uses findRequiredView, so a
 * missing id fails the bind instead of leaving a null field. The three text fields are also cast
 * through castView to their declared field type, while the back and clear controls stay plain
 * View.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

/**
 * DESC: butterknife代码生成组件
 */
public class EnterplorerURLActivity$$ViewBinder<T extends EnterplorerURLActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target,
			Object source) {
		View view;
		// The string argument only names the target field in the error raised when the view is
		// absent or of the wrong type.
		view = finder.findRequiredView(source,
				R.id.et_enterplorer_url, "field 'mEnterURLEditText'");
		target.mEnterURLEditText = finder.castView(view,
				R.id.et_enterplorer_url, "field 'mEnterURLEditText'");

		view = finder.findRequiredView(source,
				R.id.et_enterplorer_proxy_url, "field 'mProxyEditText'");
		target.mProxyEditText = finder.castView(view,
				R.id.et_enterplorer_proxy_url, "field 'mProxyEditText'");

		view = finder.findRequiredView(source,
				R.id.et_enterplorer_proxy_port, "field 'mProxyPortEditText'");
		target.mProxyPortEditText = finder.castView(view,
				R.id.et_enterplorer_proxy_port, "field 'mProxyPortEditText'");

		view = finder.findRequiredView(source, R.id.tv_back, "field 'mBack'");
		target.mBack = view;

		view = finder.findRequiredView(source, R.id.iv_clear_url,
				"field 'mResetUrl'");
		target.mResetUrl = view;

		view = finder.findRequiredView(source, R.id.iv_clear_proxy,
				"field 'mResetProxy'");
		target.mResetProxy = view;

		view = finder.findRequiredView(source,
				R.id.iv_clear_proxy_port, "field 'mResetProxyPort'");
		target.mResetProxyPort = view;

	}

	@Override
	public void unbind(T target) {
		// Nulls exactly the fields that bind set, releasing the references into the view
		// hierarchy.
		target.mEnterURLEditText = null;
		target.mProxyEditText = null;
		target.mProxyPortEditText = null;
		target.mBack = null;
		target.mResetUrl = null;
		target.mResetProxy = null;
		target.mResetProxyPort = null;
	}
}
