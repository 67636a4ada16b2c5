/*
 * Connects AboutActivity's three @Bind fields to views found by ID through ButterKnife's Finder.
 * unbind clears the same fields, so the activity no longer holds the views.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a field description, which Finder uses in its error when the view is
    // missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.tv_enterplorer_logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.tv_enterplorer_logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.ll_about_container, "field 'mParentContainer'");
    target.mParentContainer = finder.castView(view, R.id.ll_about_container, "field 'mParentContainer'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mLogo = null;
    target.mParentContainer = null;
  }
}
