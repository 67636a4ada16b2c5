/*
 * Shows one level of an organisation tree as a single list: members of the current ListAndGroup
 * come first, then its departments, with each department index offset by the member count. Member
 * rows show a fallback logo chosen by position, an initial and a Glide avatar when a URL exists,
 * and tapping one opens the member's detail screen. Tapping a department row gives the optional
 * listener the intent, then opens DepartmentActivity with the department's id and name and this
 * level's parent name. updateListView supplies the data; until it is called the count is 0.
 */
package com.dravevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.enterplorer.R;
import com.dravevo.model.Departments;
import com.dravevo.model.ListAndGroup;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.DepartmentActivity;
import com.dravevo.ui.activity.DetailContactsActivity;

import io.rong.app.utils.StringUtilSub;

import java.io.Serializable;

public class MyListViewAdapter extends BaseAdapter {
    private FragmentActivity activity;
    private LayoutInflater inflater;

    private ListAndGroup listAndGroup;
    private OnDepartmentPathForwardListener listener;
    private String parentName;
    /**
     * Types are 1 and 2 and getViewTypeCount reports 3, so both ids stay below the count as
     * ListView requires; id 0 is unused.
     */
    private final int typeMember = 1;
    private final int typeGroup = 2;
    /**
     * Chosen by position modulo 6, so position 7 uses index 1, person_logo_2.
     */
    public static int person_logos[] = {
            R.drawable.person_logo_1, R.drawable.person_logo_2,
            R.drawable.person_logo_3, R.drawable.person_logo_4,
            R.drawable.person_logo_5, R.drawable.person_logo_6};

    public MyListViewAdapter(FragmentActivity activity, String departName) {
        this.activity = activity;
        this.parentName = departName;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // For example, 3 members and 2 departments give 5 rows.
        return listAndGroup == null ? 0 : listAndGroup.getMembers().size()
                + listAndGroup.getDepartments().size();
    }

    @Override
    public Object getItem(int position) {
        // With 3 members, position 4 maps to department index 1. This dereferences listAndGroup,
        // so it is only valid after updateListView.
        return position < listAndGroup.getMembers().size() ? listAndGroup.getMembers().get(position) : listAndGroup.getDepartments().get(position - listAndGroup.getMembers().size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position < listAndGroup.getMembers().size() ? typeMember : typeGroup;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHoldermember viewHolder = null;
        ViewHolderGroup vh = null;
        int type = getItemViewType(position);
        // A new view is built and filled for its type. A recycled view comes from the same type
        // bucket, so the holder class in its tag matches the type.
        if (null == view) {
            switch (type) {

                case typeMember:
                    viewHolder = new ViewHoldermember();
                    view = LayoutInflater.from(activity).inflate(R.layout.item_sort_listview, null);
                    viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                    viewHolder.tvAvatar = (TextView) view.findViewById(R.id.avatarText);
                    viewHolder.nameTV = (TextView) view.findViewById(R.id.name);
                    viewHolder.positionTV = (TextView) view.findViewById(R.id.position);
                    viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
                    viewHolder.tvLetter.setVisibility(View.GONE);
                    viewHolder.avatar.setImageResource(person_logos[position % person_logos.length]);
                    viewHolder.tvAvatar.setText(SortAdapter.getEndword(listAndGroup.getMembers().get(position).getName()));
                    viewHolder.nameTV.setText(listAndGroup.getMembers().get(position).getName());
                    viewHolder.positionTV.setText(listAndGroup.getMembers().get(position).getPosition());
                    view.setTag(viewHolder);
                    break;
                case typeGroup:
                    int memberLen = listAndGroup.getMembers().size();
                    // Same offset as in getItem: the department index is the position minus the
                    // member count.
                    final Departments department = listAndGroup.getDepartments().get(position - memberLen);
                    view = inflater.inflate(R.layout.common_item, null);
                    vh = new ViewHolderGroup();
                    vh.nameTV = (TextView) view.findViewById(R.id.name);
                    vh.numberTV = (TextView) view.findViewById(R.id.number);
                    vh.nameTV.setText(department.getDepartmentName());
                    vh.numberTV.setText(department.getMemberNumber());
                    view.setTag(vh);
                    break;
            }

        } else if (view.getTag() instanceof ViewHoldermember) {
            viewHolder = (ViewHoldermember) view.getTag();
        } else {
            vh = (ViewHolderGroup) view.getTag();
        }


        switch (type) {
            case typeMember:
                // Everything filled in during creation is set again here, so each row is bound the
                // same way whether the view is new or recycled. A load still running for the row's
                // previous member is cleared first.
                Glide.clear(viewHolder.avatar);
                viewHolder.avatar.setImageResource(person_logos[position % person_logos.length]);

                // Chinese names take their initial from SortAdapter.getEndword; other names take
                // the rule below.
                if(StringUtilSub.isChinese(listAndGroup.getMembers().get(position).getName())){
                    viewHolder.tvAvatar.setText(SortAdapter.getEndword(listAndGroup.getMembers().get(position).getName()));
                }else{
                    // For a name that is not Chinese, the initial is its first character in upper
                    // case. An empty name shows no initial.
                    String name = listAndGroup.getMembers().get(position).getName();
                    viewHolder.tvAvatar.setText(TextUtils.isEmpty(name) ? "" : name.substring(0,1).toUpperCase());
                }
                viewHolder.nameTV.setText(listAndGroup.getMembers().get(position).getName());
                viewHolder.positionTV.setText(listAndGroup.getMembers().get(position).getPosition());
                view.setTag(viewHolder);
                // A non-empty avatar URL stores the member's uuid as the image view's tag, hides
                // the initial and loads the URL over the fallback logo. An empty URL shows the
                // initial over the logo.
                String keyString = listAndGroup.getMembers().get(position).getAvatar();
                if(!TextUtils.isEmpty(keyString)){
                    viewHolder.avatar.setTag(listAndGroup.getMembers().get(position).getUuid());
                    viewHolder.tvAvatar.setVisibility(View.GONE);
                }else {
                    viewHolder.tvAvatar.setVisibility(View.VISIBLE);
                }
                if(!TextUtils.isEmpty(keyString)){
                    Glide.with(activity).load(keyString).into(viewHolder.avatar);
                }
                // The listener is replaced on every bind, so it opens the member now at this
                // position. The member is cast to Serializable and passed as "userInfo".
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到详情
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userInfo", (Serializable) listAndGroup.getMembers().get(position));
                        intent.putExtras(bundle);
                        intent.setClass(activity, DetailContactsActivity.class);
                        activity.startActivity(intent);
                    }
                });
                break;
            case typeGroup:
                int memberLen = listAndGroup.getMembers().size();
                final Departments department = listAndGroup.getDepartments().get(position - memberLen);
                vh.nameTV.setText(department.getDepartmentName());
                vh.numberTV.setText(department.getMemberNumber());
                view.setTag(vh);
                // Like the member listener, this is rebound each time and captures the department
                // shown at this position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = department.getDepartmentId();
                        Intent intent = new Intent();
                        intent.putExtra("departId", str);
                        intent.putExtra("departName", department.getDepartmentName());
                        intent.putExtra("parentDepartName", parentName);
                        // The listener sees the intent with its extras before setClass and
                        // startActivity, so it can read or add to them; the activity starts
                        // whether or not a listener is set.
                        if(listener != null){
                            listener.onDepartmentPathForward(intent);
                        }
                        intent.setClass(activity, DepartmentActivity.class);
                        Log.e("department", "");
                        activity.startActivity(intent);
                    }
                });
                break;
        }
        return view;
    }

    class ViewHoldermember {
        TextView nameTV;
        TextView positionTV;
        TextView tvLetter;
        ImageView avatar;
        TextView tvAvatar;
    }

    class ViewHolderGroup {
        TextView nameTV;
        TextView numberTV;
        ImageView avatar;
    }

    /**
     * Keeps the given object by reference and redraws; passing null empties the list.
     */
    public void updateListView(ListAndGroup paramList) {
        this.listAndGroup = paramList;
        notifyDataSetChanged();
    }

    public void setOnDepartmentPathForwardListener(OnDepartmentPathForwardListener listener){
        this.listener = listener;
    }

    public interface OnDepartmentPathForwardListener{
        void onDepartmentPathForward(Intent intent);
    }
}
