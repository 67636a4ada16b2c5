/*
 * Backs a ListView of message search results held as MessageHistoryModel rows. Each row shows the
 * title, the message's received time and an avatar loaded by Glide with a group placeholder. For a
 * text message the row also shows "sender:text", with the first match of the key from setKey
 * coloured. addData and addDatas refresh the list, while clear and setKey take effect only on the
 * next refresh or bind.
 */
package com.dravevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.enterplorer.R;
import com.dravevo.model.MessageHistoryModel;

import io.rong.imkit.utils.TimeUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<MessageHistoryModel> list = null;
    /**
     * data and contents hold only the row that getView bound most recently; they carry nothing
     * from one row to the next.
     */
    private MessageHistoryModel data;
    private String keyStr = null;
    private String contents="";

    public MessageHistoryAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        list = new ArrayList<MessageHistoryModel>();
    }
    public void clear(){
        if(list!=null){
            list.clear();
        }
    }

    public void addData(MessageHistoryModel messageHistoryModel){
        list.add(messageHistoryModel);
        notifyDataSetChanged();
    }
    public void addDatas(Collection<MessageHistoryModel> t){
        if(list == null){
            list = new ArrayList<MessageHistoryModel>();
        }
        list.addAll(t);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null?list.size():0;
    }

    @Override
    public MessageHistoryModel getItem(int position) {
        return list == null?null:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated without a parent, so the root's layout parameters are not resolved against
            // the ListView.
            convertView = mInflater.inflate(R.layout.message_history_item,null);
            holder.mImageView = (ImageView)convertView.findViewById(R.id.avatar);
            holder.title = (TextView)convertView.findViewById(R.id.conversation_id);
            holder.content = (TextView)convertView.findViewById(R.id.history_content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        data = list.get(position);
        holder.title.setText(data.getTitle());
        holder.time.setText(TimeUtils.formatData(data.getMessage().getReceivedTime()));
        io.rong.imlib.model.MessageContent messageContent = data.getMessage().getContent();
        // Only TextMessage content sets the content view; for any other content type it is not
        // touched here.
        if (messageContent instanceof TextMessage) {

            UserInfo userInfo = ((TextMessage)messageContent).getUserInfo();
            // With sender "Ann" and text "hi" this gives "Ann:hi"; without user info it is just
            // "hi". A key of "hi" then matches at index 4, and the span covers indices 4 and 5.
            contents = (userInfo==null ? "" :(userInfo.getName() + ":"))
                    + ((TextMessage) messageContent).getContent();
            SpannableString content = new SpannableString(contents);
            if(keyStr != null){
                // Only the first match is coloured. If the key is missing, no span is set.
                int start = contents.indexOf(keyStr);
                if (start >= 0) {
                    content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_systemprompt)), start, start + keyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.content.setText(content);
            }else{
                holder.content.setText(contents);
            }
        }
        // The context is cast to Activity, so the adapter must be built with an Activity or this
        // line throws ClassCastException.
        Glide.with((Activity) mContext).load(data.getAvator()).placeholder(R.drawable.group)
                .into(holder.mImageView);

        return convertView;
    }

    /**
     * Does not refresh the list; the key applies to rows bound after this call, and null turns
     * highlighting off.
     */
    public void setKey(String keyStr){
        this.keyStr = keyStr;
    }

    class ViewHolder{
        ImageView mImageView;
        TextView title;
        TextView content;
        TextView time;
    }

}
