/*
 * Shows a contacts screen: a themed title bar with a search icon, and a two-tab ViewPager inside a
 * swipe-to-refresh container. onViewCreated reuses the two child pages, a ContactsToFragment and a
 * DepartmentFragment, or creates them, and registers this fragment as their refresh callback. A
 * pull-down asks both pages to reload. Each page reports back through the callback, and the
 * spinner stops only after both have reported. Separately, initContacts fetches all contacts and
 * groups from the server and syncs them into the local database on an IO thread; its subscription
 * is disposed in onDestroy.
 */
package io.rong.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dravevo.adapter.PagerChangeAdapter;
import com.dravevo.common.UserLoginDataParser;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.common.XCloudException;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.db.EnterplorerHelper;
import com.dravevo.enterplorer.R;
import com.dravevo.inter.ContactsRefreshCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.FrequentContacts;
import com.dravevo.model.ListAndGroup;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.fragment.ContactsToFragment;
import com.dravevo.ui.fragment.DepartmentFragment;
import com.dravevo.ui.view.SimpleSwipeRefreshLayout;
import com.dravevo.utils.EncUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * 通讯录界面
 */
public class ContactsFragment extends Fragment implements ContactsRefreshCallBack {

    /**
     * Bundle key under which newInstances stores the title and onCreate reads it back.
     */
    private static final String ARGS_CONTACTS_TITLE = "com.enterplorer.contacts.title";
    /**
     * 右侧图标
     */
    @Bind(R.id.iv_right_icon)
    protected ImageView ivRightIcon;
    /**
     * 列表滑动刷新的上下文
     */
    @Bind(R.id.swipe_container)
    protected SimpleSwipeRefreshLayout mRefreshView;

    /**
     * 公司名称控件
     */
    @Bind(R.id.tv_company_name)
    protected TextView tvCompanyName;

    @Bind(org.xwalk.core.R.id.pager)
    protected ViewPager pager;

    @Bind(R.id.title_bar_content)
    protected RelativeLayout rlTitleContent;

    @Bind(R.id.tab_layout)
    protected TabLayout tlTabs;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Set to true by the child callbacks and reset to false at the start of each pull-down, so
     * stale completions from a previous refresh are not counted.
     */
    private boolean contactsToRefreshFinished = false;
    private boolean departmentRefreshFinished = false;

    /**
     * Index 0 must hold the ContactsToFragment and index 1 the DepartmentFragment, because getItem
     * returns these entries by position and onRefresh casts them in this order.
     */
    private Fragment[] fragments = new Fragment[2];

    private String title = "";

    /**
     * Fragments are recreated through this no-argument constructor, so the title travels in the
     * arguments bundle set by newInstances.
     */
    public ContactsFragment(){}

    public static ContactsFragment newInstances(String title){
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_CONTACTS_TITLE, title);
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // getArguments() is dereferenced directly, so instances need arguments, as newInstances
        // provides.
        title = getArguments().getString(ARGS_CONTACTS_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_fragment_list, container, false);
        // Fills the @Bind fields through the generated ViewBinder; onViewCreated depends on them
        // being set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvCompanyName.setText("通讯录");
        // The title bar and, later, the tab strip both take the same configured global colour.
        rlTitleContent.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        ivRightIcon.setImageResource(R.drawable.search);
        ivRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only when the local database already holds contacts; otherwise a
                // long toast is shown instead.
                DatabaseUtil dbUtil = new DatabaseUtil();
                boolean isHaveContacts = dbUtil.isHaveContacts();
                if (!isHaveContacts) {

                    Toast.makeText(mContext, "获取通信录失败", Toast.LENGTH_LONG).show();
                } else {
                    Intent it = new Intent();
                    it.setClass(mContext, SeekContactsActivity.class);
                    startActivity(it);
                }
            }
        });

        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Both flags must be false before the reloads start, or a page finishing could
                // stop the spinner while the other is still loading.
                contactsToRefreshFinished = false;
                departmentRefreshFinished = false;

                // Each page reports completion through setContactsToRefreshFinished or
                // setDepartmentRefreshFinished below.
                if (fragments[0] != null && fragments[1] != null) {
                    ((ContactsToFragment) fragments[0]).getUsualUserList();
                    ((DepartmentFragment) fragments[1]).fetchDepartmentData();
                }
            }
        });

        // Disables pull-to-refresh while the pager is being dragged or is settling, so a
        // horizontal swipe is not taken as a pull-down; it is enabled again when the state returns
        // to idle.
        pager.addOnPageChangeListener(new PagerChangeAdapter() {
            @Override
            public void onPageScrollStateChanged(int state) {
                enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        mRefreshView.setViewPager(pager);

        // reuse pages FragmentPagerAdapter already attached under its own tags
        fragments[0] = getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        fragments[1] = getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");

        // After recreation, the child manager has already restored the pages under the adapter's
        // tags, e.g. "android:switcher:" + 7 + ":0" for a pager with id 7, and
        // FragmentPagerAdapter will not call getItem for them. New pages are therefore built only
        // when none was found. The callback is set in both cases because this fragment may be a
        // new instance.
        if (fragments[0] == null) {
            fragments[0] = ContactsToFragment.newInstances();
        }
        if (fragments[1] == null) {
            fragments[1] = DepartmentFragment.newInstances(true);
        }
        ((ContactsToFragment) fragments[0]).setRefreshCallBack(this);
        ((DepartmentFragment) fragments[1]).setRefreshCallBack(this);

        // getCount is the length of the two-entry title array, which matches the two slots in
        // fragments.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            private final String[] title = { "常用", "同事" };

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return title.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title[position];
            }
        });

        tlTabs.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        // The tab labels come from getPageTitle, so tabs follow the adapter's title order.
        tlTabs.setupWithViewPager(pager);
    }

    /**
     * Null check allows calls when the views were never bound.
     */
    private void enableDisableSwipeRefresh(boolean flag){
        if (mRefreshView != null) mRefreshView.setEnabled(flag);
    }

    @Override
    public void setChildFragmentListView(ListView listView) {
        mRefreshView.setViewGroup(listView);
    }

    @Override
    public void setContactsToRefreshFinished(boolean finished) {
        contactsToRefreshFinished = true;
        if (departmentRefreshFinished && mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void setDepartmentRefreshFinished(boolean finished) {
        departmentRefreshFinished = true;
        if (contactsToRefreshFinished && mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the subscription from initContacts so onDestroy can dispose it; a second call to
     * initContacts replaces the reference.
     */
    private Disposable mDisposable;

    /**
     * Reads the stored uuid and the encrypted login data from preferences, decrypts the data with
     * the uuid, and parses it to get the user's id, company and password, which authorise the
     * requests below.
     */
    public void initContacts() {
        String token = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
        String encryptedLoginData = YspPreferences.getInstance().getSharedPreferences().getString("enterplorer_login_data", "");
        String loginData = EncUtils.decrypt(token, encryptedLoginData);
        UserLoginDataParser loginDataParser = new UserLoginDataParser();
        final MainExtraBean mMainExtraBean = loginDataParser.parse(loginData);
        final DatabaseUtil databaseUtil = new DatabaseUtil();
        final UserInfo userInfo = mMainExtraBean.getUserInfo();
        final String uuid = userInfo.getUuid();
        final String name = userInfo.getName();
        final String avatar = userInfo.getAvatar();
        final String companyId = userInfo.getCompanyId();
        final String auth = userInfo.getPassword();
        // Chain order: fetch all contacts, replace the usual-user table with them, fetch all
        // groups, sync the groups table, then emit the server's group list. Because of
        // subscribeOn(io), this database work runs off the main thread.
        mDisposable = HttpMethods.getInstance().allContacts(companyId, uuid, auth)
                .flatMap(new Function<FrequentContacts, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(FrequentContacts frequentContacts) throws Exception {
                        ListAndGroup listAndGroup = frequentContacts.getData();
                        List<UserInfo> list = listAndGroup.getMembers();
                        int size = list.size();
                        // Drops, recreates and refills the table, so the stored contacts become
                        // exactly the server's list.
                        databaseUtil.delateTable(EnterplorerHelper.TABLE_USUAL_USER_LIST);
                        databaseUtil.CreateTable();
                        databaseUtil.Insert(list);
                        return HttpMethods.getInstance().allGroups(uuid);
                    }
                }).flatMap(new Function<JSONObject, Publisher<List<GroupCreateInfo>>>() {
                    @Override
                    public Publisher<List<GroupCreateInfo>> apply(final JSONObject jsonObject) throws Exception {
                        Flowable<List<GroupCreateInfo>> flowable;
                        JSONArray data = jsonObject.optJSONArray("data");
                        // A response without a "data" array becomes an error carrying the server's
                        // "message", or the fallback text when there is none.
                        if (data != null) {
                            int length = data.length();
                            final List<GroupCreateInfo> groupCreateInfos = new ArrayList<>();
                            List<GroupCreateInfo> dbList = databaseUtil.queryGroups();
                            Set<GroupCreateInfo> localGroupSet = new HashSet<>(dbList);
                            for (int i = 0; i < length; i++) {
                                JSONObject jobjJsonObject = data.optJSONObject(i);
                                // Entries that are not JSON objects are skipped.
                                if (jobjJsonObject != null) {
                                    GroupCreateInfo groupCreateInfo = StringUtilSub.SqlToObj(jobjJsonObject);
                                    groupCreateInfos.add(groupCreateInfo);
                                }
                            }
                            // Set difference, where membership depends on GroupCreateInfo's equals
                            // and hashCode. For example, with local {A,B} and server {B,C}, the
                            // common set is {B}, so C is inserted and A is deleted.
                            Collection<GroupCreateInfo> newGroupSet = new HashSet<>(groupCreateInfos);
                            Collection<GroupCreateInfo> newGroupSetClone = new HashSet<>(newGroupSet);
                            newGroupSetClone.retainAll(localGroupSet);
                            newGroupSet.removeAll(newGroupSetClone);
                            localGroupSet.removeAll(newGroupSetClone);
                            Iterator<GroupCreateInfo> newIterator = newGroupSet.iterator();
                            GroupCreateInfo temp;
                            while (newIterator.hasNext()) {
                                temp = newIterator.next();
                                if (temp != null) {
                                    databaseUtil.insertGroup(temp);
                                }
                            }
                            newIterator = localGroupSet.iterator();
                            while (newIterator.hasNext()) {
                                temp = newIterator.next();
                                if (temp != null) {
                                    databaseUtil.delateGroup(temp.getId());
                                }
                            }
                           // Emits the full server list once, including unchanged groups, not just
                           // the newly inserted ones.
                           flowable = Flowable
                                    .create(new FlowableOnSubscribe<List<GroupCreateInfo>>() {
                                        @Override
                                        public void subscribe(FlowableEmitter<List<GroupCreateInfo>> e) throws Exception {
                                            e.onNext(groupCreateInfos);
                                        }
                                    }, BackpressureStrategy.BUFFER);
                        } else {
                            flowable = Flowable.error(new XCloudException(jsonObject.optString("message", "未知接口异常...")));
                        }
                        return flowable;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GroupCreateInfo>>() {
                    @Override
                    public void accept(List<GroupCreateInfo> groupCreateInfos) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing stops requests still in flight and prevents delivery after the fragment is
        // gone.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }
}
