/*
 * Shows SortModelHaveCheck contacts grouped by sort letter, each row with a checkbox set from the
 * item's status. Names and positions are cut to 8 characters, the badge and palette avatar work as
 * in the sorted contact list, and rows with an avatar value first try an in-memory LruCache. The
 * cache is sized in bytes to a twentieth of the maximum heap. On a cache miss, Glide loads the
 * URL. BitmapWorkerTask downloads a bitmap off the main thread, caches it under the uuid it is
 * given, and sets it on its ImageView only if the view's tag still equals that uuid.
 */
package com.dravevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevo.EnterApplication;
import com.dravevo.enterplorer.R;

import io.rong.app.model.SortModelHaveCheck;
import io.rong.app.utils.StringUtilSub;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SeekContactAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModelHaveCheck> list = null;
    private Context mContext;
    /**
     * Holds the holder from the last getView.
     */
    private ViewHolder viewHolder = null;
    private LruCache<String, BitmapDrawable> mMemoryCache;
    /**
     * Holds the result of the most recent cache lookup made in getView.
     */
    private Drawable drawable;

    public SeekContactAdapter(Context mContext, List<SortModelHaveCheck> list) {
        this.mContext = mContext;
        this.list = list;
        // Max available VM memory in bytes.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory());

        // Use 1/20th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 20;

        // With sizeOf returning bitmap bytes, the LruCache evicts its least recently used entries
        // once the total exceeds cacheSize.
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                if (value != null) {
                    // The cache size will be measured in bytes rather than number
                    // of items.
                    return value.getBitmap().getByteCount();
                } else {
                    return 0;
                }
            }
        };
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<SortModelHaveCheck> list) {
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

    /**
     * Reassigns the shared viewHolder field on every bind, from a new holder or from the recycled
     * view's tag.
     */
    public View getView(int position, View view, ViewGroup arg2) {
        final SortModelHaveCheck mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_rongcloud_listview, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.nameTV = (TextView) view.findViewById(io.rong.sight.R.id.name);
            viewHolder.positionTV = (TextView) view.findViewById(R.id.position);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.avatarText = (TextView) view.findViewById(R.id.avatarText);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为此位置为该分类的第一个位置
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortModel().getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.nameTV.setText(substringFixedStr(this.list.get(position).getSortModel().getUserInfo().getName(), 8));
        // Uses this class's substringFixedStr, which gives a blank rather than the unknown label
        // for null, empty or "null" values.
        viewHolder.positionTV.setText(substringFixedStr(this.list.get(position).getSortModel().getUserInfo().getPosition(), 8));
        if (StringUtilSub.isChinese(this.list.get(position).getSortModel().getUserInfo().getName())) {
            viewHolder.avatarText.setText(getEndword(this.list.get(position).getSortModel().getUserInfo().getName()));
        } else {
            String name = this.list.get(position).getSortModel().getUserInfo().getName();
            // An empty non-Chinese name leaves the badge blank; otherwise the badge shows the
            // name's first character upper-cased.
            viewHolder.avatarText.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
        }
        //根据图片索引设置显示不同颜色
        Glide.clear(viewHolder.avatar);
        viewHolder.avatar.setImageResource(MyListViewAdapter.person_logos[position % MyListViewAdapter.person_logos.length]);
        // Every row's ImageView is tagged with its user's uuid, which is the value
        // BitmapWorkerTask.onPostExecute compares against.
        viewHolder.avatar.setTag(this.list.get(position).getSortModel().getUserInfo().getUuid());
        boolean status = this.list.get(position).getStatus();
        // Restored from the model on every bind, because a recycled row keeps its previous check
        // state.
        viewHolder.checkBox.setChecked(status);
        String key1 = this.list.get(position).getSortModel().getUserInfo().getAvatar();
        if ("notimage".equals(key1) || key1 == null) {
            viewHolder.avatarText.setVisibility(View.VISIBLE);
        } else {
            // Looks the cache up with the avatar value as the key.
            drawable = this.getBitmapFromMemoryCache(this.list.get(position).getSortModel().getUserInfo().getAvatar());
            viewHolder.avatarText.setVisibility(View.GONE);
        }
        if (drawable != null)
            viewHolder.avatar.setImageDrawable(drawable);
        else if (!"notimage".equals(key1) && key1 != null) {
            String imgUrl = list.get(position).getSortModel().getUserInfo().getAvatar();
            // On a cache miss, Glide loads the URL; the cast requires mContext to be an Activity.
            Glide.with((Activity) mContext).load(imgUrl).into(viewHolder.avatar);
        }
        return view;

    }

    /**
     * Expects execute to receive the image URL, then the uuid; fewer than two parameters throws in
     * doInBackground.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
        private ImageView mImageView;
        private String uuidString;
        private String imageUrl;

        public BitmapWorkerTask(ImageView image) {
            mImageView = image;
        }

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            imageUrl = params[0];
            uuidString = params[1];
            Bitmap bitmap = downloadBitmap(imageUrl);
            BitmapDrawable drawable = null;
            if (bitmap != null) {
                // Wraps the bitmap with the application's resources so the drawable gets the
                // device density.
                drawable = new BitmapDrawable(EnterApplication.getApp().getResources(), bitmap);//加载完图片之后，添加到内存中
                addBitmapToMemoryCache(uuidString, drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable bitmap) {
            // By the time the download ends, the ImageView may have been recycled for another
            // contact; only a view still tagged with this uuid gets the image.
            if (mImageView != null && bitmap != null && mImageView.getTag().equals(uuidString)) {
                mImageView.setImageDrawable(bitmap);
            }
        }


        // 根据url获取网络上的图片
        private Bitmap downloadBitmap(String imageUrl) {
            Bitmap bitmap = null;
            HttpURLConnection con = null;
            try {
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // Waits up to 5 s to connect and 10 s per read. Any exception, such as a timeout
                // or malformed URL, is printed and yields null, and decodeStream also returns null
                // for data it cannot decode.
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(10 * 1000);
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    // Runs whether or not the download succeeded, releasing the connection.
                    con.disconnect();
                }
            }
            return bitmap;
        }

    }

    public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
        // Skips null and "notimage" keys and never replaces an existing entry; the lookup also
        // marks that entry as recently used.
        if (!"notimage".equals(key) && key != null) {
            if (getBitmapFromMemoryCache(key) == null) {
                mMemoryCache.put(key, drawable);
            }
        }
    }

    public BitmapDrawable getBitmapFromMemoryCache(String key) {
        // Returns null on a miss.
        return mMemoryCache.get(key);
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Char code of the nested model's first sort letter, e.g. "C" gives 67; an empty string
        // makes charAt throw.
        return list.get(position).getSortModel().getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Returns the first row whose upper-cased first letter equals the section, or -1 if none
        // does.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortModel().getSortLetters();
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
        // Trims, then upper-cases the first character; letters A–Z come back as is, anything else
        // as "#".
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
        return null;
    }

    static final class ViewHolder {
        TextView tvLetter;
        TextView nameTV;
        TextView positionTV;
        ImageView avatar;
        TextView avatarText;
        CheckBox checkBox;
    }

    //截右
    public static String getEndword(String beforeString) {
        String endString = "";
        if (beforeString != null) {
            int len = beforeString.length();
            // Starts one before the end, so the result is the last character; an empty string
            // makes this -1 and substring throws.
            int startIndex = len - 1; //截取指定位置
            int endIndex = len;
            endString = beforeString.substring(startIndex, endIndex);
        }
        return endString;
    }

    private String substringFixedStr(String str, int num) {
        String newString = "";
        if (str == null) {
            newString = "";
        } else if (str.equals("") || str.equals("null")) {
            newString = "";
        } else {
            // Strings of at most num characters come back unchanged; longer ones keep their first
            // num characters.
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

    /**
     * Marks the contact at the position as checked; its row shows it when bound again.
     */
    public void setItemChecked(int positin) {
        list.get(positin).setStatus(true);
        notifyDataSetChanged();
    }
}
