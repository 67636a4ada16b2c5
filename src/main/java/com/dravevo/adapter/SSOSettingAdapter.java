/*
 * Shows SSOSettingModel entries as rows with a Glide-loaded image, the entry's name and a status
 * text. The status text's label and left icon depend on isAvailable, and both cases put the same
 * arrow drawable on its right. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.dravevo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.enterplorer.R;
import com.dravevo.model.SSOSettingModel;

import java.util.List;

public class SSOSettingAdapter extends BaseAdapter {

    private List<SSOSettingModel> ssoSettingModels;
    private Context context;

    public SSOSettingAdapter(Context context, List<SSOSettingModel> ssoSettingModels) {
        this.context = context;
        this.ssoSettingModels = ssoSettingModels;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return ssoSettingModels == null ? 0 : ssoSettingModels.size();
    }

    @Override
    public SSOSettingModel getItem(int position) {
        // Returns the model already typed, so getView uses it without a cast.
        return ssoSettingModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_view_sso_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvConfigure = (TextView) convertView.findViewById(R.id.tv_available);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_sso_sys_name);
            viewHolder.ivNameImg = (ImageView) convertView.findViewById(R.id.iv_name_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SSOSettingModel ssoSettingModel = getItem(position);

        String url = ssoSettingModel.getImgUrl();
        // The placeholder shows until the URL loads; loading into a recycled ImageView replaces
        // any earlier Glide request on that view.
        Glide.with(context).load(url).placeholder(R.drawable.collect_default_icon).into(viewHolder.ivNameImg);
        viewHolder.tvName.setText(ssoSettingModel.getName());
        Resources resources;
        Drawable drawable;
        Drawable rightDrawable;
        resources = context.getResources();
        // Drawables from getDrawable carry no bounds, and setCompoundDrawables only draws within
        // the bounds given, so each drawable is sized to its minimum width and height first.
        rightDrawable = resources.getDrawable(R.drawable.right_head);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        // An available entry gets the configured label and the protected icon; any other gets the
        // not-configured label and the unprotected icon.
        if (ssoSettingModel.isAvailable()) {
            viewHolder.tvConfigure.setText("已配置");
            drawable = resources.getDrawable(R.drawable.icon_sso_protected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The arguments go left, top, right, bottom: status icon on the left, arrow on the
            // right.
            viewHolder.tvConfigure.setCompoundDrawables(drawable, null, rightDrawable, null);
        } else {
            viewHolder.tvConfigure.setText("未配置");
            drawable = resources.getDrawable(R.drawable.icon_sso_no_protected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tvConfigure.setCompoundDrawables(drawable, null, rightDrawable, null);
        }
        return convertView;
    }

    /**
     * Caches the three child views of an inflated row.
     */
    class ViewHolder {
        TextView tvConfigure;
        TextView tvName;
        ImageView ivNameImg;
    }
}
