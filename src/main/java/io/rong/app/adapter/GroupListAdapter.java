/*
 * Feeds a list view with group rows. The constructor strips duplicates from the given list in
 * place and keeps that same list as its data, which clear and addCollection then change directly.
 * getView reuses row views through a ViewHolder stored as the view tag, and fills each row from
 * the item at its position.
 */
package io.rong.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.enterplorer.R;

import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class GroupListAdapter extends android.widget.BaseAdapter {
	private static final String TAG = GroupListAdapter.class.getSimpleName();

	private List<GroupCreateInfo> mResults;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<View> mViewList;

	/**
	 * 初始化布局填充器和筛选过的结果
	 * 
	 * @param context
	 */
	public GroupListAdapter(Context context, List<GroupCreateInfo> result) {
		// The caller's list object is rewritten and kept, so later changes on either side show up
		// on the other; a null list stays null.
		mResults = removeDuplicate(result);
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mViewList = new ArrayList<View>();
	}

	/**
	 * Copies the list into a HashSet, so duplicates are whatever GroupCreateInfo's equals and
	 * hashCode treat as equal, then refills the same list from the set, which loses the original
	 * order.
	 */
	private List<GroupCreateInfo> removeDuplicate(List<GroupCreateInfo> list) {
		if (list == null) {
			return null;
		}
		HashSet<GroupCreateInfo> set = new HashSet<GroupCreateInfo>(list);
		list.clear();
		list.addAll(set);
		return list;
	}

	public void clear() {
		if (mResults != null) {
			mResults.clear();
		}
	}

	/**
	 * Added entries skip the duplicate removal done in the constructor and do not refresh the view
	 * by themselves.
	 */
	public void addCollection(Collection<GroupCreateInfo> infos) {
		mResults.addAll(infos);
	}

	/*
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mResults.size();
	}

	/*
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public GroupCreateInfo getItem(int position) {
		return mResults.get(position);
	}

	/*
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view without a tag has no ViewHolder to reuse, so a fresh row is inflated as
		// if none were given.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mLayoutInflater.inflate(R.layout.de_item_group, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.mGroupName = (TextView) convertView.findViewById(R.id.group_adaper_name);
			viewHolder.mGroupCurrentNum = (TextView) convertView.findViewById(R.id.group_current_num);
			viewHolder.mGroupCurrentSum = (TextView) convertView.findViewById(R.id.group_current_sum);
			viewHolder.mGroupLastmessge = (TextView) convertView.findViewById(R.id.group_last_mess);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.group_adapter_img);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			viewHolder.mGroupName.setText(StringUtilSub.getInstance().SubStringAddCH(0, mResults.get(position).getName(), 10));
			// Count and capacity fill two text views side by side, so 12 of 50 members reads as
			// "12/" next to "50".
			viewHolder.mGroupCurrentNum.setText(mResults.get(position).getNumber() + "/");
			viewHolder.mGroupCurrentSum.setText(mResults.get(position).getMax_number() + "");
			viewHolder.mGroupLastmessge.setText(mResults.get(position).getIntroduce());
			// The context is cast to Activity, so building the adapter with any other context
			// makes this throw ClassCastException; the group drawable shows while the portrait
			// loads.
			Glide.with((Activity) mContext).load(mResults.get(position).getPortraitUri()).dontAnimate().placeholder(R.drawable.group)
					.into(viewHolder.mImageView);
		}

		return convertView;
	}

	// 第四步，定义接口，定义要自定义的属性
	public interface OnItemButtonClick {
		boolean onButtonClick(int position, View v);

	}

	// 第二步，定义一个接口类型的变量
	OnItemButtonClick mOnItemButtonClick;

	// 第三步，设置一个公开的方法,来初始化这个变量
	public void setOnItemButtonClick(OnItemButtonClick onItemButtonClick) {
		mOnItemButtonClick = onItemButtonClick;
	}

	/**
	 * New a ViewHolder to store the items in the ListView
	 * 
	 */
	static class ViewHolder {
		TextView mGroupName;
		TextView mGroupCurrentNum;
		TextView mGroupCurrentSum;
		TextView mGroupLastmessge;
		ImageView mImageView;

	}

}
