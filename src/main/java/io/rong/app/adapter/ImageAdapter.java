/*
 * Shows group member avatars in a grid, followed by an add tile and, when state is true, a remove
 * tile. The caller's list is used directly: the constructor appends placeholder HeadName entries
 * to it, and dataSize counts only the real members before them. A position below dataSize is a
 * member, position dataSize is the add tile, and any later position is the remove tile. add takes
 * the placeholders off, appends the new members and puts the placeholders back, while remove and
 * clear keep dataSize in step.
 */
package io.rong.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.adapter.MyListViewAdapter;
import com.dravevo.enterplorer.R;
import com.dravevo.model.HeadName;

import io.rong.app.utils.StringUtilSub;

import java.util.List;

/**
 * 图片适配器 <br/>
 * <ul>
 * <b>功能：</b>
 * <li>1、负责显示成员头像，末尾附带添加/移除成员的图标；</li>
 * </ul>
 */
public class ImageAdapter extends android.widget.BaseAdapter {
	private Context mContext;
	private ViewHolder viewHolder = null;
	/**
	 * Tells add and clear whether a remove placeholder is in the list, so it must match the
	 * placeholders already appended.
	 */
	private boolean state = true;
	/**
	 * When true, member rows show their delete marker.
	 */
	private boolean removeState = false;
	// 用于标记数据源的数量
	private int dataSize;
	// 用于与转移引用数据
	private List<HeadName> data;

	private LruCache<String, BitmapDrawable> mMemoryCache;

	public ImageAdapter(Context c, List<HeadName> data, boolean states) {
		this.mContext = c;
		this.state = states;
		// Read before populateData appends placeholders, so it holds only the real member count.
		this.dataSize = data.size();
		this.data = data;
		populateData(this.state);
	}

	/**
	 * 根据标识添加元素
	 * 
	 * @param states
	 *            : true则添加'+'和'-'
	 */
	private void populateData(boolean states) {
		// The add tile is always appended; the remove tile follows only when states is true.
		this.data.add(new HeadName("", "", "+"));
		if (states) {
			this.data.add(new HeadName("", "", "-"));
		}
	}

	/**
	 * 删除项目
	 * 
	 * @param idx
	 */
	public void remove(int idx) {
		// Meant for a member index below dataSize, since dataSize drops by one whatever entry is
		// removed.
		this.data.remove(idx);
		dataSize--;
		notifyDataSetChanged();
	}

	/**
	 * 添加项目
	 * 
	 * @param item
	 */
	public void add(List<HeadName> item) {
		int size = data.size();
		// Placeholders go last to first: with 3 members and both tiles the size is 5, so index 4
		// (remove tile) goes, then index 3 (add tile).
		data.remove(size - 1);
		if (this.state) {
			data.remove(size - 2);
		}
		for (HeadName hN : item) {
			data.add(hN);
			dataSize++;
		}
		data.add(new HeadName("", "", "+"));
		if (this.state) {
			data.add(new HeadName("", "", "-"));
		}
		notifyDataSetChanged();
	}

	/**
	 * 清除项目
	 */
	public void clear() {
		// Placeholders are cleared too, then re-added according to the current state.
		this.data.clear();
		dataSize = 0;
		populateData(getState());
	}

	/**
	 * Real member count, unlike getCount, which includes the placeholder tiles.
	 */
	public int getSize() {
		return dataSize;
	}

	public List<HeadName> getData() {
		return this.data;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.BaseAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.manage_grid_item, null);
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.grid_item_image);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.grid_item_label);
			viewHolder.deleteView = convertView.findViewById(R.id.deleteLayout);
			viewHolder.avatorName = (TextView) convertView.findViewById(R.id.avatar_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HeadName item = this.data.get(position);
		viewHolder.avatarView.setAdjustViewBounds(false);
		viewHolder.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Cancels any Glide load still aimed at this recycled view and resets it to the default
		// portrait, so an earlier row's image cannot show here.
		Glide.clear(viewHolder.avatarView);
		viewHolder.avatarView.setImageResource(R.drawable.de_default_portrait);
		String key1 = item.getAvatarUri();
        
		// Placeholder tiles also reach this branch but are skipped by the position < dataSize
		// checks; they get their icon further down.
		if (!"notimage".equals(key1) && key1 != null) {
			if (position < dataSize) {
				// 显示图片
				viewHolder.avatorName.setVisibility(View.INVISIBLE);
				viewHolder.avatarView.setTag(item.getAvatarUri());
				Glide.with((Activity) mContext).load(item.getAvatarUri()).into(viewHolder.avatarView);
			}

		} else {
			if(position < dataSize) {
				// 显示默认头像
				viewHolder.avatorName.setVisibility(View.VISIBLE);
				// Picks a fallback logo by position: positions 0 and 1 both give index 1 through
				// Math.abs(position - 1), and with four logos position 5 gives 4 % 4 = 0.
				viewHolder.avatarView.setImageResource(MyListViewAdapter.person_logos[Math.abs(position -1) % MyListViewAdapter.person_logos.length]);
				// Chinese names take their label from StringUtilSub.getEndword; other names show
				// their first character in upper case.
				if(StringUtilSub.isChinese(item.getName())) {
					viewHolder.avatorName.setText(StringUtilSub.getEndword(item.getName()));
				} else {
					// An empty name shows no initial.
					viewHolder.avatorName.setText(item.getName().isEmpty() ? "" : item.getName().substring(0, 1).toUpperCase());
				}
			}
		}

		if (position < dataSize) {
			viewHolder.avatarView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setVisibility(View.VISIBLE);
			// The label under the avatar is shortened by StringUtilSub.subSting with limit 4.
			viewHolder.nameView.setText(StringUtilSub.getInstance().subSting(0, item.getName(), 4));
			if (this.removeState) {
				// 显示移除图标
				viewHolder.deleteView.setVisibility(View.VISIBLE);
				if (position == dataSize) {
					viewHolder.deleteView.setVisibility(View.INVISIBLE);
				}
			} else {
				// 隐藏移除图标
				viewHolder.deleteView.setVisibility(View.INVISIBLE);
				convertView.setVisibility(View.VISIBLE);
			}
		} else {
			// 控制添加/移除图标的显示
			viewHolder.avatarView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setVisibility(View.INVISIBLE);
			viewHolder.deleteView.setVisibility(View.INVISIBLE);
			viewHolder.avatorName.setVisibility(View.INVISIBLE);
			Bitmap avatar;
			Resources res = mContext.getResources();
			// The tile at dataSize gets the add icon and any later tile the remove icon; the
			// bitmap is decoded from resources on each bind.
			if (position == dataSize) {
				avatar = BitmapFactory.decodeResource(res, R.drawable.group_add_member);
			} else {
				avatar = BitmapFactory.decodeResource(res, R.drawable.group_remove_member);
			}
			viewHolder.avatarView.setImageBitmap(avatar);
		}

		return convertView;
	}

	public boolean getRemoveState() {
		return removeState;
	}

	public void setRemoveState(boolean removeState) {
		this.removeState = removeState;
	}


	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
	
	/**
	 * 视图容器
	 * 
	 */
	class ViewHolder {
		private TextView nameView;
		private ImageView avatarView;
		private View deleteView;
		private TextView avatorName;
	}

}
