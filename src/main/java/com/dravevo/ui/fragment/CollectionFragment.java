/*
 * Shows the user's saved web pages in a list fetched from the server at startup, and keeps a star
 * button in step with whether the page now shown is saved. mCollections is the one list shared
 * with the adapter, so changes made by the fragment and by the adapter hit the same data. Adding
 * and removing both call the server first and change the list only when the response status is 1.
 * Pages are matched by url both for the star button and for EventBus CollectionApp events.
 * Toggling is refused until the first fetch finishes, so hasCollected always checks a complete
 * list.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.bumptech.glide.Glide;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.CollectionData;
import com.dravevo.model.CollectionItemData;
import com.dravevo.model.CollectionTag;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.ToastUtils;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function : 收藏夹
 *
 */
public class CollectionFragment extends Fragment{
    /**
     * Set only when the host context implements the interface; it is cleared again on detach.
     */
    private CollectionShowInteractionListener mCollectionInteractionListener;
    private CollectionListAdapter mAdapter;
    private View mEmptyView, mLoadingView;
    /**
     * The same list instance is handed to the adapter, so edits here appear after
     * notifyDataSetChanged.
     */
    private List<CollectionItemData> mCollections = new ArrayList<>();
    private Context mContext;
    /**
     * Starts as an empty string and is filled in onCreate; it is sent with every server request
     * along with mCompanyID.
     */
    private String mUUID = "";
    private String mCompanyID = "";
    //页面加载网络拉取收藏数据是否完成
    private boolean fetchStarDataFinish = false;
    /** 该web页面是否支持收藏*/
    private boolean canCollection = false;

    @Bind(R.id.list_view_collection)
    protected ListView mListView;

    @Bind(R.id.fab_collection)
    protected FloatingActionButton mFaBtn;

    @Bind(R.id.iv_collection_header_bg)
    protected ImageView mHeaderBackground;

    /**
     * A plain factory that passes no arguments.
     */
    public static CollectionFragment newInstances(){
        return new CollectionFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the field stays null.
        if(context instanceof CollectionShowInteractionListener)
            mCollectionInteractionListener = ((CollectionShowInteractionListener) context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCollectionInteractionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so onEventMainThread receives
        // events for the whole life of the fragment.
        EventBus.getDefault().register(this);
        mContext = getActivity();
        mUUID = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
        // The company id comes from a separate preference file from the one that holds the uuid.
        mCompanyID = mContext.getSharedPreferences(
                "enter_no_clear_sp", Context.MODE_PRIVATE).getString("sp_company_id", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_show, container, false);
        ButterKnife.bind(this, view);
        // Both placeholder views are inflated without being attached; onViewCreated adds them to
        // the list's parent.
        mEmptyView = inflater.inflate(R.layout.empty_view_collection, container, false);
        mLoadingView = inflater.inflate(R.layout.loading_view_collection, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeaderBackground.setImageResource(R.drawable.collection_background_green);
        mFaBtn.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        mFaBtn.setBackgroundTintList(ColorStateList.valueOf(EnterConfig.getInstance().getGlobalColor()));

        //把空的View 和加载的View,以view的形式添加进去，达到隐藏的目的。
        ((ViewGroup)mListView.getParent()).addView(mLoadingView);
        ((ViewGroup)mListView.getParent()).addView(mEmptyView);
        // Only the last setEmptyView call stays in effect, so mEmptyView is the view the ListView
        // toggles by itself.
        mListView.setEmptyView(mLoadingView);
        //当最后设置空视图时，将不再显示加载时的视图。
        mListView.setEmptyView(mEmptyView);
        // The empty view is hidden by hand so the loading view shows while the fetch runs.
        mEmptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no network, no fetch is made and fetchStarDataFinish stays false, so every later
        // star tap or event only shows the still-fetching toast.
        if(!NetUtils.isNetworkAvailable(mContext)){
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.INVISIBLE);
            ToastUtils.showToast(R.string.net_no_connect);
        } else{
            HttpMethods.getInstance().getCollection(mCompanyID,
                    mUUID, new BaseSubscriberAdapter<CollectionData>() {
                @Override
                public void onNext(CollectionData collectionData) {
                    // Status 1 means success. Any other status is sent to onError, which shows a
                    // fixed error string rather than the server message.
                    if(collectionData.status == 1) {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        List<CollectionItemData> collectionItemDatas = collectionData.collectionItemData;
                        if (null != collectionItemDatas && collectionItemDatas.size() > 0) {
                            // Items are appended to the shared list, and a new adapter is built
                            // over it.
                            mCollections.addAll(collectionItemDatas);
                            mAdapter = new CollectionListAdapter(mContext, mCollections);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        onError(collectionData.message);
                    }
                    // The flag is set whether the list was empty or full, so toggling unlocks
                    // after any response.
                    fetchStarDataFinish = true;
                }

                @Override
                public void onError(String errorMessage) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(mContext.getString(R.string.pull_collection_error));
                    // A failed fetch also unlocks toggling, so later adds build the adapter from
                    // scratch.
                    fetchStarDataFinish = true;
                }
            });
        }

    }

    @OnClick(R.id.fab_collection)
    protected void fabBtnClick(){
        // The checks run in order: the fetch must be finished, then the page must support saving,
        // then the tag decides between add and delete.
        if(fetchStarDataFinish) {
            if(canCollection) {
                // canCollection is true only after updateStarState stored a tag, and every later
                // tag change stores a non-null tag, so the tag is present here.
                CollectionTag collectionTag = ((CollectionTag)mFaBtn.getTag());
                if (collectionTag.hasCollected) {
                    deleteCollection(collectionTag.collectionItemData, true);
                } else {
                    addCollection(collectionTag.collectionItemData, true);
                }
            }else {
                ToastUtils.showToast("该页面不支持收藏...");
            }
        }else{
            ToastUtils.showToast("正在拉取收藏数据，请稍候再试...");
        }
    }

    @OnItemClick(R.id.list_view_collection)
    protected void listViewItemClick(AdapterView<?> parent, View view, int position, long id){
        // The adapter shows mCollections in order, so the list position indexes it directly.
        CollectionItemData collectionData = mCollections.get(position);
        // The host must implement CollectionShowInteractionListener, or this field is null.
        mCollectionInteractionListener.onCollectionItemClick(collectionData.url);
    }

    @OnItemLongClick(R.id.list_view_collection)
    protected boolean listViewItemLongClick(AdapterView<?> parent, View view, int position, long id){
        final CollectionItemData collectionItemData = mCollections.get(position);
        // The item is removed only when the dialog calls back to confirm.
        DialogHelper.showDeleteCollectionDialog(mContext, collectionItemData.title, new CancelCollectionCallBack() {
            @Override
            public void removeCollection() {
                deleteCollection(collectionItemData, true);
            }
        });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * A null item means the page shown cannot be saved, so the star is cleared and its tag
     * removed. Otherwise the star is worked out from the list by url. For example, if the url is
     * already in mCollections, the star is filled and the tag is (true, item).
     */
    public void updateStarState(CollectionItemData collectionData){
        if(null == collectionData){
            canCollection = false;
            mFaBtn.setImageResource(R.drawable.start_uncollect);
            mFaBtn.setTag(null);
            //当地址为空时，说明当前显示的网页不支持收藏
        } else {
            canCollection = true;
            Boolean hasCollected = hasCollected(collectionData);
            mFaBtn.setImageResource(hasCollected ? R.drawable.start_already_collect : R.drawable.start_uncollect);
            mFaBtn.setTag(new CollectionTag(hasCollected, collectionData));
        }
    }

    /**判断当前网页的地址，是否已经收藏
     * @return true:已经收藏
     *          false:未收藏此网页
     */
    private Boolean hasCollected(CollectionItemData collectionItemData){
        // A linear scan that matches on url alone; differences in title or icon are ignored.
        for(CollectionItemData collection : mCollections){
            if(collection.url.equals(collectionItemData.url))
                return true;
        }
        return false;
    }

    /**
     * Toggles a page sent by EventBus on the main thread. It passes leftDrawer false, so the star
     * button is left alone and a successful add shows the already-saved message.
     */
    public void onEventMainThread(YspEvent.CollectionApp collectionApp) {
        if(fetchStarDataFinish) {
            CollectionItemData collectionItemData = collectionApp.collectionDataItem;
            if (hasCollected(collectionItemData)) {
                deleteCollection(collectionItemData, false);
            } else {
                addCollection(collectionItemData, false);
            }
        }else{
            ToastUtils.showToast("正在拉取收藏数据，请稍候在试...");
        }
    }

    /**
     * leftDrawer true means the request came from this fragment. It controls whether the star is
     * updated and which success toast appears.
     */
    private void addCollection(final CollectionItemData collectionItemData, final boolean leftDrawer){
        if(!NetUtils.isNetworkAvailable(mContext)){
            ToastUtils.showToast(R.string.net_no_connect);
        } else {
            // The wait dialog cannot be cancelled, which blocks further taps until the server
            // responds.
            final WaitDialog waitDialog = DialogHelper.getNoCancelableWaitDialog(mContext, "正在添加收藏，请稍候...");
            waitDialog.show();
            HttpMethods.getInstance().addCollection(mCompanyID, mUUID, object2Json(collectionItemData),
                    new BaseSubscriberAdapter<JSONObject>() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    waitDialog.dismiss();
                    // optInt gives 0 when status is missing, which counts as a failure.
                    int status = jsonObject.optInt("status");
                    if(1 == status) {
                        // Both placeholders are hidden because the list is about to hold at least
                        // one entry.
                        mEmptyView.setVisibility(View.INVISIBLE);
                        mLoadingView.setVisibility(View.INVISIBLE);
                        // The adapter is null when the first fetch returned nothing or failed, so
                        // the first add builds it. Either branch appends the item exactly once to
                        // the shared list.
                        if (null != mAdapter) {
                            mAdapter.addCollection(collectionItemData);
                        } else {
                            mCollections.add(collectionItemData);
                            mAdapter = new CollectionListAdapter(mContext, mCollections);
                            mListView.setAdapter(mAdapter);
                        }
                        if(leftDrawer) {
                            mFaBtn.setImageResource(R.drawable.start_already_collect);
                            mFaBtn.setTag(new CollectionTag(true, collectionItemData));
                        }
                        //这个地方提示，有两个：成功添加收藏，和收藏已经添加过
                        ToastUtils.showToast(leftDrawer ? mContext.getString(R.string.add_collection_success) :
                                mContext.getString(R.string.collection_has_done));
                    }else{
                        ToastUtils.showToast(mContext.getString(R.string.add_collection_failure));
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    waitDialog.dismiss();
                    ToastUtils.showToast(errorMessage);
                }
            });
        }
    }

    private void deleteCollection(final CollectionItemData collectionItemData, final boolean leftDrawer){
        if(!NetUtils.isNetworkAvailable(mContext)){
            ToastUtils.showToast(R.string.net_no_connect);
        } else {
            // This mirrors addCollection: a blocking wait dialog, then a server call with the item
            // as JSON.
            final WaitDialog waitDialog = DialogHelper.getNoCancelableWaitDialog(mContext, "正在取消收藏，请稍候...");
            waitDialog.show();
            HttpMethods.getInstance().deleteCollection(mCompanyID, mUUID, object2Json(collectionItemData),
                    new BaseSubscriberAdapter<JSONObject>() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    waitDialog.dismiss();
                    int status = jsonObject.optInt("status");
                    if(1 == status) {
                        // Only the first entry with a matching url is removed. The break right
                        // after is required, because continuing a for-each loop after remove
                        // throws ConcurrentModificationException.
                        for(CollectionItemData collectionItem : mCollections){
                            if(collectionItem.url.equals(collectionItemData.url)){
                                mCollections.remove(collectionItem);
                                // An entry was found in the list, so the adapter already exists;
                                // every path that adds entries also builds it.
                                mAdapter.notifyDataSetChanged();
                                // The star is reset only when it shows this same url as saved. For
                                // example, if the star is filled for page A and B is deleted from
                                // the list, the star stays filled.
                                if(leftDrawer) {
                                    //当标题栏上显示的页面地址刚好是要移出的收藏时，就将标题栏的图标改为未收藏状态...
                                    CollectionTag collectionTag = ((CollectionTag) mFaBtn.getTag());
                                    if (null != collectionTag) {
                                        CollectionItemData cDataItem = collectionTag.collectionItemData;
                                        if (collectionTag.hasCollected && cDataItem.url.equals(collectionItemData.url)) {
                                            mFaBtn.setImageResource(R.drawable.start_uncollect);
                                            mFaBtn.setTag(new CollectionTag(false, collectionItemData));
                                        }
                                    } else {
                                        // Without a tag, the star is simply shown as unsaved.
                                        mFaBtn.setImageResource(R.drawable.start_uncollect);
                                        mFaBtn.setTag(null);
                                    }
                                }
                                break;
                            }
                        }
                        // After the last entry is removed, the ListView has nothing to show, so
                        // the empty view is shown.
                        if(mCollections.size() == 0)
                            mEmptyView.setVisibility(View.VISIBLE);
                        // The success toast follows status 1 even when no local entry matched the
                        // url.
                        ToastUtils.showToast(mContext.getString(R.string.delete_collection_success));
                    }else{
                        ToastUtils.showToast(mContext.getString(R.string.delete_collection_failure));
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    waitDialog.dismiss();
                    ToastUtils.showToast(errorMessage);
                }
            });
        }
    }

    /**
     * Builds the request body with keys url, iconUrl (taken from imageUrl) and title. It returns
     * an empty string if JSONException is thrown.
     */
    private String object2Json(CollectionItemData collectionItemData) {
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", collectionItemData.url);
            jsonObject.put("iconUrl", collectionItemData.imageUrl);
            jsonObject.put("title", collectionItemData.title);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 显示收藏网页接口
     * function：点击WebView收藏夹中的item，将item对应的网页至于WebView页面中显示
     */
    public interface CollectionShowInteractionListener{
        /**
         * Receives the url of the tapped saved item.
         */
        void onCollectionItemClick(String url);
    }

    public interface CancelCollectionCallBack {
        /**
         * Called by the delete dialog once the user confirms.
         */
        void removeCollection();
    }

    /*******************************************************************
     * function:收藏夹适配器
     */
    private static class CollectionListAdapter extends BaseAdapter {
        private Context context;
        /**
         * The fragment's own mCollections list, not a copy, so both sides see every change.
         */
        private List<CollectionItemData> list;

        private CollectionListAdapter(Context context, List<CollectionItemData> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Appends to the shared list and refreshes the rows.
         */
        public void addCollection(CollectionItemData collectionItemData) {
            list.add(collectionItemData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CollectionItemData getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled: the first use inflates the row and caches its holder in the tag,
            // and later uses read the holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_collection_show_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.collection_item_title);
                holder.icon = (ImageView)convertView.findViewById(R.id.collection_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CollectionItemData collectionData = getItem(position);
            holder.title.setText(collectionData.title);
            String img = collectionData.imageUrl;
            //异步显示网络图片
            if (!TextUtils.isEmpty(img)){
                //防止图片过大，导致加载图片时，OOM
                Glide.with(context).load(img).placeholder(R.drawable.collect_default_icon).into(holder.icon);
            } else {
                // Even without an image url the default icon is loaded through Glide, which clears
                // any earlier load on a recycled view so it does not show another item's image.
                Glide.with(context).load(R.drawable.collect_default_icon).into(holder.icon);
            }
            return convertView;
        }

        /**
         * Caches the row's title and icon views so getView skips findViewById on reuse.
         */
        private static class ViewHolder {
            private TextView title;
            private ImageView icon;
        }
    }
}
