/*
 * Connects CustomerInfoFragment's six view fields to its inflated layout: bind looks up each view
 * by id and casts it to the field's type, and unbind clears the same fields so the fragment stops
 * holding its views.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

public class CustomerInfoFragment$$ViewBinder<T extends CustomerInfoFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout, so every bound view must exist in it.
        view = finder.findRequiredView(source, R.id.nametitle, "field 'nameTitle'");
        target.nameTitle = finder.castView(view, R.id.nametitle, "field 'nameTitle'");
        view = finder.findRequiredView(source, R.id.titlePor, "field 'titlePor'");
        target.titlePor = finder.castView(view, R.id.titlePor, "field 'titlePor'");
        view = finder.findRequiredView(source, R.id.nametv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.nametv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.positiontv, "field 'position'");
        target.position = finder.castView(view, R.id.positiontv, "field 'position'");
        view = finder.findRequiredView(source, R.id.fl_img_container, "field 'vAvatar'");
        // vAvatar is declared as a plain View, so it is assigned without castView.
        target.vAvatar = view;
        view = finder.findRequiredView(source, R.id.photo_frame, "field 'photoView'");
        target.photoView = finder.castView(view, R.id.photo_frame, "field 'photoView'");
    }

    @Override
    public void unbind(T target) {
        // Nulled field by field in the same order as bound, so no view reference survives a call
        // to unbind.
        target.nameTitle = null;
        target.titlePor = null;
        target.nameTv = null;
        target.position = null;
        target.vAvatar = null;
        target.photoView = null;
    }
}
