/*
 * Lists browser tabs, each row showing a close button, a title and a thumbnail, with the current
 * tab's close button tinted in the global color. The three child views share one click listener
 * and each carries its row position as a tag, so the listener can tell which row and which part
 * was clicked. Row 0 shows a home icon instead of the close icon. The listener is attached only
 * when a row is inflated, so setItemClickListener must be called before the list first draws.
 */
package com.dravevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;
import com.dravevo.model.LabelListModel;

import java.util.List;

public class TabListAdapter extends BaseAdapter {
    private Context context;
    private List<LabelListModel> labelListModels;
    private View.OnClickListener listener;
    /**
     * Index of the highlighted tab, changed through notifyDataSetChanged(int).
     */
    private int mCurrentTabPosition;

    public TabListAdapter(Context context, List<LabelListModel> labelListModels, int currentTabPosition) {
        this.context = context;
        this.labelListModels = labelListModels;
        mCurrentTabPosition = currentTabPosition;
    }

    @Override
    public int getCount() {
        return labelListModels == null ? 0 : labelListModels.size();
    }

    @Override
    public LabelListModel getItem(int position) {
        return labelListModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_browser_tab, null,false);
            holder = new ViewHolder();
            holder.close = (ImageView)convertView.findViewById(R.id.close);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.thumb = (ImageView)convertView.findViewById(R.id.thumb);
            // Recycled rows keep the listener from when they were inflated; a later
            // setItemClickListener does not reach them.
            holder.close.setOnClickListener(listener);
            holder.title.setOnClickListener(listener);
            holder.thumb.setOnClickListener(listener);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        if(position == mCurrentTabPosition){
            holder.close.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        }else{
            holder.close.setBackgroundColor(context.getResources().getColor(R.color.black));
        }

        // Tags are rewritten on each bind because recycled rows move to new positions.
        holder.close.setTag(position);
        holder.thumb.setTag(position);
        holder.title.setTag(position);
        LabelListModel labelListModel = getItem(position);
        holder.title.setText(labelListModel.getTitle());
        // A 20% size thumbnail shows first while the image is scaled to fit within 480 by 800.
        Glide.with(context).load(labelListModel.getImageUrl()).thumbnail(0.2f).override(480,800).fitCenter().dontAnimate().into(holder.thumb);
        if(position == 0){
            holder.close.setImageResource(R.drawable.tab_home_icon);
        }else{
            holder.close.setImageResource(R.drawable.right_tab_close);
        }
        return convertView;
    }

    public void setItemClickListener(View.OnClickListener listener){
        this.listener = listener;
    }
    /**
     * Moves the highlight before redrawing so the new current tab is tinted.
     */
    public void notifyDataSetChanged(int currentTabPosition){
        mCurrentTabPosition = currentTabPosition;
        super.notifyDataSetChanged();
    }

    private static class ViewHolder{
        ImageView close;
        TextView title;
        ImageView thumb;
    }
}
