/*
 * Lists SortModel contacts grouped by sort letter, showing a letter header only above the first
 * row of each group. Each row shows the name cut to 8 characters, the position text, and an
 * avatar. The avatar is a palette image picked by row position with a text badge on top, or a
 * Glide-loaded picture when the user's avatar value is set. The SectionIndexer methods map a row
 * to the character code of its sort letter and back to the first row with that letter.
 */
package com.dravevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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
import com.dravevo.enterplorer.R;
import com.dravevo.model.SortModel;

import io.rong.app.utils.StringUtilSub;

import java.util.List;

public class Search_sortAdapter extends BaseAdapter implements SectionIndexer {
    BitmapDrawable drawable;
    private List<SortModel> list = null;
    private Context mContext;
    private ListView mListView;

    public Search_sortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        if (mListView == null) {
            mListView = (ListView) parent;
        }
        final ViewHolder viewHolder;
        final SortModel mContent = list.get(position);
        // The section is the char code of the first sort letter, e.g. "B" gives 66.
        int section = getSectionForPosition(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_listview, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.nameTV = (TextView) view.findViewById(io.rong.sight.R.id.name);
            viewHolder.positionTV = (TextView) view.findViewById(R.id.position);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.avatarText = (TextView) view.findViewById(R.id.avatarText);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Example: rows 3 and 4 both have "B"; for row 3 the search for 66 returns 3, so the
        // header shows, while for row 4 it also returns 3, so the header hides.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        // Names are cut to 8 characters, and a missing name shows the unknown label.
        viewHolder.nameTV.setText(substringFixedStr(this.list.get(position).getUserInfo().getName(), 8));
        String posValue = this.list.get(position).getUserInfo().getPosition();
        // A null, empty or literal "null" position shows as blank text.
        viewHolder.positionTV.setText(TextUtils.isEmpty(posValue) || "null".equals(posValue) ? "" : posValue);
        if (StringUtilSub.isChinese(list.get(position).getUserInfo().getName())) {
            // Chinese names use their last character as the badge.
            viewHolder.avatarText.setText(getEndword(list.get(position).getUserInfo().getName()));
        } else {
            // Non-Chinese names show their first char upper-cased; an empty name shows blank.
            String nameValue = this.list.get(position).getUserInfo().getName();
            viewHolder.avatarText.setText(TextUtils.isEmpty(nameValue) ? "" : nameValue.substring(0, 1).toUpperCase());
        }
        //根据图片索引设置显示不同颜色
        Glide.clear(viewHolder.avatar);
        // The palette image cycles with position; with five logos, row 7 would use index 2.
        viewHolder.avatar.setImageResource(MyListViewAdapter.person_logos[position % MyListViewAdapter.person_logos.length]);
        // The row is tagged here on every bind; for a freshly inflated row this is the first tag,
        // which a later recycle reads back with getTag.
        view.setTag(viewHolder);
        String key1 = list.get(position).getUserInfo().getAvatar();
        // A null or "notimage" avatar keeps the text badge over the palette image; any other value
        // hides the badge and tags the ImageView with the user's uuid.
        if ("notimage".equals(key1) || key1 == null) {
            viewHolder.avatarText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.avatar.setTag(list.get(position).getUserInfo().getUuid());
            viewHolder.avatarText.setVisibility(View.GONE);

        }
        // A non-null adapter-wide drawable takes priority; otherwise Glide loads the avatar URL,
        // and the cast requires mContext to be an Activity.
        if (drawable != null)
            viewHolder.avatar.setImageDrawable(drawable);
        else if (!"notimage".equals(key1) && key1 != null) {
            String imgUrl = list.get(position).getUserInfo().getAvatar();
            Glide.with((Activity) mContext).load(imgUrl).into(viewHolder.avatar);
        }
        return view;

    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the first char unchanged as an int; an empty sort-letter string makes charAt
        // throw.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose upper-cased first letter equals the
        // section, or -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Trims, then upper-cases the first character; " bob" gives "B", while a digit or Chinese
        // first character gives "#". A blank string throws at substring.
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
        // No section objects are supplied; only the position and section mapping is implemented.
        return null;
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView nameTV;
        TextView positionTV;
        ImageView avatar;
        TextView avatarText;
    }

    //截右
    public static String getEndword(String beforeString) {
        // Returns the last character, e.g. "abc" gives "c"; null gives "". An empty string makes
        // the start index -1, which substring rejects with an exception.
        String endString = "";
        if (beforeString != null) {
            int len = beforeString.length();
            int startIndex = len - 1;
            int endIndex = len;
            endString = beforeString.substring(startIndex, endIndex);
        }
        return endString;
    }

    /**
     * Null, empty or "null" gives the unknown label. A string of at most num characters is
     * returned as is; a longer one is cut, e.g. num 8 turns "Alexandria" into "Alexandr".
     */
    private String substringFixedStr(String str, int num) {
        String newString = "";
        if (str == null) {
            newString = "未知";
        } else if (str.equals("") || str.equals("null")) {
            newString = "未知";
        } else {
            int strLen = str.length();
            if (strLen <= num) {
                return str;
            } else {
                newString = str.substring(0, num);
                return newString;
            }
        }

        return newString;
    }


}
