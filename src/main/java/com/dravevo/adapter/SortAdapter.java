/*
 * Fills a ListView with one header row for the group tab at position 0, followed by one row per
 * sorted contact, so member index i is shown at row position i + 1. Each member row gets a letter
 * header when it is the first member with its sort letter, a name cut to eight characters, a job
 * position and a text avatar. The avatar picture is looked up in local storage through
 * CheckSdCard, then in an in-memory LRU cache, and is otherwise loaded by Glide. BitmapWorkerTask
 * downloads a bitmap off the UI thread, caches it under the member uuid and stores it locally.
 */
package com.dravevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.EnterApplication;
import com.dravevo.enterplorer.R;
import com.dravevo.model.GroupTabAndContact;
import com.dravevo.model.SortModel;
import com.dravevo.utils.CheckSdCard;

import io.rong.app.utils.StringUtilSub;

import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	 private GroupTabAndContact groupTabAndContact=null;

	/**
	 * View type values returned by getItemViewType: GROUPTAB for row 0 and TYPEMEMBER for every
	 * later row.
	 */
	private static final int GROUPTAB = 1;
	private static final int TYPEMEMBER = 2;
	/**
	 * Placeholder avatars are chosen by member index modulo 6, so row position 8 (member index 7)
	 * gives 7 % 6 = 1 and shows person_logo_2.
	 */
	public int[] person_logos = {R.drawable.person_logo_1,
			R.drawable.person_logo_2, R.drawable.person_logo_3,
			R.drawable.person_logo_4, R.drawable.person_logo_5,
			R.drawable.person_logo_6};
	private Context mContext;
	private ListView mListView;

	/**
	 * In-memory avatar cache whose budget is counted in bitmap bytes by sizeOf.
	 */
	private LruCache<String, BitmapDrawable> mMemoryCache;

	/**
	 * Shared across getView calls, so it is reset to null for each member row before lookups.
	 */
	private BitmapDrawable drawable;
	
	public SortAdapter(Context mContext, GroupTabAndContact groupTabAndContact) {
		this.mContext = mContext;
		this.groupTabAndContact = groupTabAndContact;
		// 获取最大的运行内存
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 给cachesize赋值为 内存的二十分之一 以字节计
		final int cacheSize = maxMemory / 20;
		// 创建cache对象
		mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// 重写sizeOf 方法返回每个bitmap的大小
				if (value == null || value.getBitmap() == null)
					return 0;
				// With a 256 MiB heap limit (268435456 bytes), the budget is 13421772 bytes, and
				// least recently used entries are evicted past that total.
				return value.getBitmap().getByteCount();
			}

		};
	}

	/**
	 * Replaces the whole model and redraws; passing null makes getCount return 0.
	 */
	public void updateListView(GroupTabAndContact groupTabAndContact) {
		this.groupTabAndContact = groupTabAndContact;
		notifyDataSetChanged();
	}

	public int getCount() {
		// The extra row is the group tab header, so an empty sort list still yields one row.
		return groupTabAndContact == null ? 0
				: groupTabAndContact.getmSortList().size() + 1;
	}

	/**
	 * Unlike getCount, this does not check for a null model.
	 */
	public Object getItem(int position) {
		if (position < 1) {
			return groupTabAndContact.getGroupTab();
		} else {
			return groupTabAndContact.getmSortList().get(position - 1);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		if (position >= 1) {
			return TYPEMEMBER;
		} else {
			return GROUPTAB;
		}
	}

	public int getViewTypeCount() {
		// ListView needs every type value below this count, and the types used are 1 and 2, so 3
		// covers both.
		return 3;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		// The parent is cast to ListView, so the adapter must only be attached to one.
		if (this.mListView == null) {
			this.mListView = (ListView) parent;
		}
		ViewHolder holder = null;
		GroupTabHolder groupTabHolder = null;
		final int viewType = getItemViewType(position);
		if (convertView == null) {
			switch (viewType) {
			case GROUPTAB:
				groupTabHolder = new GroupTabHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_info_tab, null);
				groupTabHolder.GroupTabName = (TextView) convertView
						.findViewById(R.id.group_tab_name);
				groupTabHolder.avatar = (ImageView) convertView
						.findViewById(R.id.group_tab_avatar);
				convertView.setTag(groupTabHolder);
				break;
			case TYPEMEMBER:
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_sort_listview, null);
				holder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				holder.nameTV = (TextView) convertView
						.findViewById(R.id.name);
				holder.positionTV = (TextView) convertView
						.findViewById(R.id.position);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.avatarText = (TextView) convertView
						.findViewById(R.id.avatarText);
				convertView.setTag(holder);
				break;
			}
		} else {
			// Recycled views are told apart by the class of their tag.
			if (convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				groupTabHolder = (GroupTabHolder) convertView.getTag();
			}
		}

		switch (viewType) {
		case GROUPTAB:
			groupTabHolder.GroupTabName.setText(groupTabAndContact.getGroupTab()
					.getName());
			break;

		case TYPEMEMBER:
			// Tagging the avatar with the member uuid lets BitmapWorkerTask check that the view
			// still shows the same member.
			holder.avatar.setTag(groupTabAndContact.getmSortList()
					.get(position - 1).getUserInfo().getUuid());
			// The header letter shows only on the first member of a section, e.g. sort letters A,
			// A, B at indices 0 to 2 show headers at 0 and 2.
			int section = getSectionForPosition(position - 1);
			if (position - 1 == getPositionForSection(section)) {
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(groupTabAndContact.getmSortList()
						.get(position - 1).getSortLetters());
			} else {
				holder.tvLetter.setVisibility(View.GONE);
			}

			// Longer names are cut to 8 characters; null, empty or "null" names show 未知.
			holder.nameTV.setText(substringFixedStr(groupTabAndContact.getmSortList()
					.get(position - 1).getUserInfo().getName(), 8));
			holder.positionTV.setText(groupTabAndContact.getmSortList().get(position - 1)
					.getUserInfo().getPosition());
			// 判断是否是中文
			if (judgeChinese(groupTabAndContact.getmSortList().get(position - 1)
					.getUserInfo().getName())) {
				// Chinese names show their last character in the text avatar.
				holder.avatarText.setText(getEndword(groupTabAndContact
						.getmSortList().get(position - 1).getUserInfo()
						.getName()));
			} else {// 英文字母的大写
				// Takes the first character; a null or empty name shows no letter.
				String name = groupTabAndContact.getmSortList()
						.get(position - 1).getUserInfo().getName();
				holder.avatarText.setText(TextUtils.isEmpty(name) ? ""
						: name.substring(0, 1).toUpperCase());
			}
			// Clearing pending Glide work on this recycled ImageView keeps an earlier row's image
			// from landing here before the placeholder is set.
			Glide.clear(holder.avatar);
			holder.avatar.setImageResource(person_logos[(position-1)
					% person_logos.length]);
			
			// 不沿用上一行的头像
			drawable = null;
			String avatarUrl = groupTabAndContact.getmSortList()
					.get(position - 1).getUserInfo().getAvatar();
			// The text avatar is hidden whenever a URL exists, even if no local picture is found
			// yet.
			if(!TextUtils.isEmpty(avatarUrl)){
				Bitmap bitmap = CheckSdCard.getInstance().getBitMapFromLocal(avatarUrl);
				if(bitmap != null){
					drawable = new BitmapDrawable(bitmap);	
				}
				holder.avatarText.setVisibility(View.GONE);
			}else{
				holder.avatarText.setVisibility(View.VISIBLE);
			}
			if (drawable != null) {
				holder.avatar.setImageDrawable(drawable);
			} else {
				// The memory cache is looked up by avatar URL.
				if(!TextUtils.isEmpty(avatarUrl)){
					drawable = getBitmapFromMemoryCache(groupTabAndContact
							.getmSortList().get(position - 1).getUserInfo()
							.getAvatar());	
				}
				if (drawable != null) {
					holder.avatar.setImageDrawable(drawable);
				}else{
					if (avatarUrl != "") {
						((ViewHolder) convertView.getTag()).avatar
								.setTag(groupTabAndContact.getmSortList()
										.get(position - 1).getUserInfo()
										.getUuid());
						String imgUrl = groupTabAndContact.getmSortList().get(position - 1).getUserInfo().getAvatar();
						if(!TextUtils.isEmpty(imgUrl)){
							// The context is cast to Activity here, so the adapter must be built
							// with one.
							Glide.with((Activity) mContext)
									.load(imgUrl).into(holder.avatar);
						}
						
					}
				}
			}
			break;
		}
		return convertView;
	}

	static final class GroupTabHolder {
		ImageView avatar;
		TextView GroupTabName;
	}

	static final class ViewHolder {
		TextView nameTV, tvLetter, positionTV;
		ImageView avatar;
		TextView avatarText;
	}

	// 每次添加进缓存的时候先判断这个缓存有没有。
	public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
		// Empty keys are skipped, and the first drawable stored under a key is kept; later puts
		// with that key are ignored.
		if (!TextUtils.isEmpty(key) && getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, drawable);
		}
	}

	// 从内存缓存中获取一个bitmap
	public BitmapDrawable getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}
	
	/**
	 * Downloads an avatar in the background, caches it by uuid, then on the UI thread shows it and
	 * saves it locally only if the target view still carries that uuid tag.
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {

		private ImageView mImageView;
		private TextView avatarTextView;
		private String imageUrl;
		private String uuidString;

		public BitmapWorkerTask(ImageView imageView, TextView viewText) {
			mImageView = imageView;
			avatarTextView = viewText;
		}
		

		@Override
		protected BitmapDrawable doInBackground(String... params) {
			// Parameters are read by position: the URL first, then the uuid.
			this.imageUrl = params[0];
			this.uuidString = params[1];
			
			Bitmap bitmap = downloadBitmap(imageUrl);
			
			SoftReference<Bitmap> sRef = new SoftReference<Bitmap>(bitmap);
			// A failed download leaves the bitmap null; the drawable is still created and cached,
			// and sizeOf counts it as 0 bytes.
			BitmapDrawable drawable = new BitmapDrawable(EnterApplication.getApp().getResources(), sRef.get());
			addBitmapToMemoryCache(uuidString, drawable);
			return drawable;
		}

		
		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			// 给imageview 设置图片
			if (mImageView != null && drawable != null) {
				// Drops results for views that were recycled to another member while the download
				// ran.
				if (mImageView.getTag().equals(uuidString)) {
					mImageView.setImageDrawable(drawable);
					Bitmap bitmap = drawable.getBitmap();
					if(bitmap != null){
						CheckSdCard.getInstance().addBitmapToLocal(bitmap, uuidString);
					}
				}
			}
		}

		private Bitmap downloadBitmap(String imageUrl) {
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			try {
				URL url = new URL(imageUrl);
				con = (HttpURLConnection) url.openConnection();
				// Connect gives up after 5 s and reading after 10 s; any failure is printed and
				// null is returned.
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(10 * 1000);
				bitmap = BitmapFactory.decodeStream(con.getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return bitmap;
		}
	}

	/**
	 * Takes a sort list index, not a row position, and returns the char code of the first sort
	 * letter, e.g. "B" gives 66.
	 */
	public int getSectionForPosition(int position) {
		return groupTabAndContact.getmSortList().get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// getCount() - 1 excludes the header row, so this scans each member index and returns the
		// first whose uppercased first letter equals the section, or -1.
		for (int i = 0; i < getCount() - 1; i++) {
			String sortStr = groupTabAndContact.getmSortList().get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private String getAlpha(String str) {
		// The first non-space character is uppercased, so " zoe" gives "Z" and "3d" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// No section array is provided.
		return null;
	}
	
	public static String getEndword(String str) {
		if (str != null) {
			int strLength = str.length();
			// Returns the last character, e.g. "张三" gives "三"; an empty string is returned as is.
			return strLength >= 1 ? str.substring(strLength - 1, strLength) : str;
		}
		return "";
	}

	public boolean judgeChinese(String str) {
		// The null check runs first so StringUtilSub.isChinese only receives non-null strings.
		return str != null && StringUtilSub.isChinese(str);
	}
	
	/**
	 * 截取固定长度的字符串，如果所传字符串长度小于指定长度，返回所传原字符串，否则返回等于所传值为截取指定长度的字符串
	 */
	private String substringFixedStr(String originStr, int strLen) {
		String retStr;
		if (originStr == null) {
			retStr = "未知";
		} else if (originStr.equals("") || originStr.equals("null")) {
			retStr = "未知";
		} else {
			int originLen = originStr.length();
			if (originLen <= strLen) {
				retStr = originStr;
			} else {
				// E.g. "Christopher" with length 8 gives "Christop".
				retStr = originStr.substring(0, strLen);
			}
		}
		return retStr;
	}
	
	
}
