/*
 * Adapter for a share-target list that mixes conversations, contacts or groups, and section
 * titles. The item type of each ShareModel selects the layout and holder class in newView.
 * bindView fills the row from the item content: for a conversation it looks up the group or user
 * in the local database by target id and loads the portrait with Glide, while contact, group and
 * title items carry a plain String. getItemViewType returns the type's getPrice() value, so
 * ListView only recycles a row into a row of the same kind.
 */
package com.dravevo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;

import io.rong.app.model.GroupCreateInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class YspConversationListAdapter extends EnterBaseAdapter<ShareModel> {


    /**
     * The holders and the view are fields shared across calls rather than locals. newView clears
     * each holder after tagging it, and bindView reloads the holder from the row's tag.
     */
    ViewHolderGroup holder = null;
    GroupContactHolder gcHolder = null;
    SmallTitleHolder stHolder = null;
    ShareModel shareModel = null;
    ShareItemEnum itemType = null;
    View view = null;
    Context mContext;
    LayoutInflater mLayoutInflater;
    private DatabaseUtil databaseUtil;

    public YspConversationListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        databaseUtil = new DatabaseUtil();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        shareModel = getItem(position);
        itemType = shareModel.getItemType();
        if (itemType == ShareItemEnum.CONVERSATION) {
            view = mLayoutInflater.inflate(R.layout.common_item, null);
            holder = new ViewHolderGroup();
            // Conversation rows show only the image avatar and the name; the text avatar and the
            // number are hidden.
            view.findViewById(R.id.avatarText).setVisibility(View.GONE);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.nameTV = (TextView) view.findViewById(io.rong.sight.R.id.name);
            holder.numberTV = (TextView) view.findViewById(io.rong.sight.R.id.number);
            holder.numberTV.setVisibility(View.GONE);
            view.setTag(holder);
            holder = null;
        } else if (itemType == ShareItemEnum.CONTACT || itemType == ShareItemEnum.GROUP) {
            gcHolder = new GroupContactHolder();
            view = mLayoutInflater.inflate(R.layout.contact_share_item, null);
            gcHolder.textView = (TextView) view.findViewById(io.rong.sight.R.id.name);
            view.setTag(gcHolder);
            gcHolder = null;
        } else if (itemType == ShareItemEnum.SMALLTITLE) {
            view = mLayoutInflater.inflate(R.layout.small_title_item, null);
            stHolder = new SmallTitleHolder();
            stHolder.textView = (TextView) view.findViewById(io.rong.sight.R.id.name);
            view.setTag(stHolder);
            stHolder = null;
        }
        return view;
    }

    @Override
    protected void bindView(View v, int position, ShareModel shareModel) {
        if (shareModel == null) {
            return;
        }
        // The holder class is taken from the recycled row's tag. The item-type branch below
        // expects that tag to match, which getItemViewType ensures.
        if (v.getTag() instanceof ViewHolderGroup) {
            holder = (ViewHolderGroup) v.getTag();
        } else if (v.getTag() instanceof GroupContactHolder) {
            gcHolder = (GroupContactHolder) v.getTag();
        } else if (v.getTag() instanceof SmallTitleHolder) {
            stHolder = (SmallTitleHolder) v.getTag();
        }
        if (shareModel.getItemType() == ShareItemEnum.CONVERSATION) {
            Conversation data = (Conversation) shareModel.getItemContent();
            if (data.getConversationType() == Conversation.ConversationType.GROUP) {
                GroupCreateInfo groupCreateInfo = databaseUtil.findGroupById(data.getTargetId());
                // A group missing from the database gives an empty name and an empty image source,
                // with the group drawable set as the placeholder.
                holder.nameTV.setText(groupCreateInfo != null ? groupCreateInfo.getName() : "");
                holder.avatar.setTag(data.getPortraitUrl());
                // The context is cast to Activity, so the adapter must be constructed with an
                // Activity context.
                Glide.with((Activity) mContext)
                        .load(groupCreateInfo == null ? "" : groupCreateInfo.getPortraitUri())
                        .placeholder(R.drawable.group)
                        .into(holder.avatar);
                Log.e("avator", String.valueOf(data.getPortraitUrl()));
            } else if (data.getConversationType() == Conversation.ConversationType.PRIVATE) {
                // Private chats look up the user by target id; a missing user gets an empty name
                // and the default portrait as placeholder.
                io.rong.imlib.model.UserInfo userInfo = databaseUtil.queryByUuid(data.getTargetId());
                holder.nameTV.setText(userInfo != null ? userInfo.getName() : "");
                holder.avatar.setTag(data.getPortraitUrl());
                Glide.with((Activity) mContext)
                        .load(userInfo == null ? "" : userInfo.getPortraitUri())
                        .placeholder(R.drawable.de_default_portrait)
                        .into(holder.avatar);
                Log.e("avator", String.valueOf(data.getPortraitUrl()));
            }
            // Re-tags the row with its holder so that later binds find it.
            v.setTag(holder);
        } else if (shareModel.getItemType() == ShareItemEnum.CONTACT || shareModel.getItemType() == ShareItemEnum.GROUP) {
            // Contact and group items store their display name directly as a String.
            String name = (String) shareModel.getItemContent();
            gcHolder.textView.setText(name);
            v.setTag(gcHolder);
        } else if (shareModel.getItemType() == ShareItemEnum.SMALLTITLE) {
            String name = (String) shareModel.getItemContent();
            stHolder.textView.setText(name);
            v.setTag(stHolder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        shareModel = getItem(position);
        // A null item maps to type 0. ListView requires every returned value to lie between 0 and
        // getViewTypeCount() minus 1, so each getPrice() value must be below the number of enum
        // constants.
        return shareModel == null ? 0 : shareModel.getItemType().getPrice();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ShareItemEnum constant.
        return ShareItemEnum.values().length;
    }

    class ViewHolderGroup {
        ImageView avatar;
        TextView nameTV;
        TextView numberTV;
    }

    class GroupContactHolder {
        TextView textView;
    }


    class SmallTitleHolder {
        TextView textView;
    }

}
