/*
 * Message tab: sets up the title bar, syncs the user's contacts and groups into the local
 * database, then connects to RongIM and shows the conversation list. onActivityCreated runs the
 * sync as one chain. On the io thread it fetches contacts and rewrites the contacts table, then
 * fetches groups and reconciles the local group table with the server's list. On the main thread
 * it hands the groups to DemoContext. The chain calls connectIM whether it succeeds or fails, and
 * every connect outcome ends in attachConversationFragment. Lifecycle callbacks keep
 * Globals.MESSAGE_FRAGMENT_STATUS at 1 while the fragment is shown and 0 while it is hidden or
 * paused.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.Globals;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.common.XCloudException;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.db.EnterplorerHelper;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.LoginManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.FrequentContacts;
import com.dravevo.model.ListAndGroup;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.PopupWindowUtil;
import com.dravevo.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.DemoContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.activity.FriendListActivity;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;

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
 * 消息页面
 */
@SuppressLint("CommitPrefEdits")
public class MessageFragment extends Fragment {
  private Context mContext;
  private static final String ARGS_MAIN_DATA = "com.enterplorer.args.main.data";
  private MainExtraBean mMainExtraBean;
  /**
   * Shared preferences that hold RCSconnectStatus, which connectIM writes and createGroupListener
   * reads.
   */
  private SharedPreferences mPreferences;

  @Bind(R.id.tv_company_name) protected TextView tvCompanyName;
  @Bind(R.id.iv_right_icon) protected ImageView ivRightIcon;
  @Bind(R.id.title_bar_content) protected RelativeLayout rlTitleContent;
  @Bind(R.id.rl_msg_loading) protected RelativeLayout rlLoading;
  private Disposable mDisposable;

  /**
   * The bean travels in the arguments bundle, so it survives recreation of the fragment; onCreate
   * reads it back under ARGS_MAIN_DATA.
   */
  public static MessageFragment newInstance(MainExtraBean mainExtraBean) {
    MessageFragment fragment = new MessageFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = getActivity();
    // Needs arguments set by newInstance; without them getArguments() is null and this line
    // throws.
    mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_MAIN_DATA);
    mPreferences = YspPreferences.getInstance().getSharedPreferences();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_message, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * Runs after onCreateView has bound the views, so the bound fields are set here.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    rlTitleContent.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
    tvCompanyName.setText("消息");
    ivRightIcon.setImageResource(R.drawable.add_groupchat);
    ivRightIcon.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        PopupWindowUtil.showIMPlusPopup(v,createGroupListener,massTextListener);
      }
    });

  }

  /**
   * Opens group creation (state 1) only after a successful IM connect has stored RCSconnectStatus
   * as true. Before that, the default false leads to a toast instead.
   */
  private PopupWindowUtil.CreateGroupListener createGroupListener = new PopupWindowUtil.CreateGroupListener() {
    @Override
    public void onClick(View view) {
      if (mPreferences.getBoolean("RCSconnectStatus",false)) {
        startIntent(1);
      } else {
        Toast.makeText(mContext,"功能正在努力开发中...",Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * Opens mass texting (state 4) with no connection check.
   */
  private PopupWindowUtil.MassTextListener massTextListener = new PopupWindowUtil.MassTextListener() {
    @Override
    public void onClick(View view) {
      startIntent(4);
    }
  };

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    final UserInfo userInfo = mMainExtraBean.getUserInfo();
    final String uuid = userInfo.getUuid();
    String userName = userInfo.getName();
    String userAvatar = userInfo.getAvatar();
    final String companyId = userInfo.getCompanyId();
    final String password = userInfo.getPassword();
    // An empty avatar gives a null Uri rather than parsing an empty string.
    RongContext.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(uuid,userName, TextUtils.isEmpty(userAvatar)?null:Uri.parse(userAvatar)));
    final DatabaseUtil databaseUtil =  new DatabaseUtil();
    final HttpMethods httpMethods = HttpMethods.getInstance();
    // Stores the user as a base64 string under "userInfo"; commit writes synchronously on the main
    // thread.
    YspPreferences.getInstance().getSharedPreferences().edit().putString("userInfo", StringUtilSub.base64(userInfo)).commit();
    // Network and database work run on Schedulers.io() and results arrive on the main thread. The
    // disposable is kept so onDestroy can cancel the chain.
    mDisposable = httpMethods.allContacts(companyId,uuid, password)
      .flatMap(new Function<FrequentContacts, Publisher<JSONObject>>() {
        @Override
        public Publisher<JSONObject> apply(FrequentContacts frequentContacts) throws Exception {
          ListAndGroup listAndGroup = frequentContacts.getData();
          List<UserInfo> list = listAndGroup.getMembers();
          int num = list.size();
          // Replaces the contacts table wholesale: drop, recreate, then insert the full member
          // list, so no stale contacts remain.
          databaseUtil.delateTable(EnterplorerHelper.TABLE_USUAL_USER_LIST);
          databaseUtil.CreateTable();
          databaseUtil.Insert(list);
          return httpMethods.allGroups(uuid);
        }
      })
      .flatMap(new Function<JSONObject, Publisher<List<GroupCreateInfo>>>() {
        @Override
        public Publisher<List<GroupCreateInfo>> apply(JSONObject jsonObject) throws Exception {
          Flowable flowable;
          // A missing or non-array "data" field becomes an error carrying the server's "message",
          // or a default text, which reaches the error consumer.
          JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
              int length = jsonArray.length();
              final List<GroupCreateInfo> groupCreateInfos = new ArrayList<GroupCreateInfo>();
              List<GroupCreateInfo> dbList = databaseUtil.queryGroups();
              //本地获取到的所有的群
              Set<GroupCreateInfo> localGroupSet =  new HashSet<>(dbList);
              for (int i=0;i<length;i++) {
                JSONObject jobjJsonObject = jsonArray.optJSONObject(i);
                if (jobjJsonObject != null) {
                  GroupCreateInfo groupCreateInfo = StringUtilSub.SqlToObj(jobjJsonObject);
                  groupCreateInfos.add(groupCreateInfo);
                }
              }
              //接口返回的群
              Collection<GroupCreateInfo> eliminateDb = new HashSet<>(groupCreateInfos);
              // Example: server {A,B}, local {B,D}. retain becomes {B}, eliminateDb becomes {A} to
              // insert, and localGroupSet becomes {D} to delete.
              Collection<GroupCreateInfo> retain = new HashSet<>(eliminateDb);
              //两者的交集
              retain.retainAll(localGroupSet);
              //删除交集
              eliminateDb.removeAll(retain);
              localGroupSet.removeAll(retain);

              //需要删除的群 (first: a changed group is deleted by its id, then inserted anew)
              Iterator<GroupCreateInfo> newIterator = localGroupSet.iterator();
              // Deletion must run before insertion. A changed group has the same id in both sets,
              // so deleting by id afterwards would remove the row just inserted.
              while (newIterator.hasNext()){
                GroupCreateInfo temp = newIterator.next();
                if (temp != null) {
                  databaseUtil.delateGroup(temp.getId());
                }
              }

              //需要新增的群
              newIterator = eliminateDb.iterator();
            while (newIterator.hasNext()){
                GroupCreateInfo temp = newIterator.next();
                if (temp != null) {
                  databaseUtil.insertGroup(temp);
                }
              }

              // Emits the full parsed server list, not just the newly inserted groups.
              flowable = Flowable.create(new FlowableOnSubscribe<List<GroupCreateInfo>>() {
                @Override
                public void subscribe(FlowableEmitter<List<GroupCreateInfo>> e) throws Exception {
                  e.onNext(groupCreateInfos);
                }
              }, BackpressureStrategy.BUFFER);
            } else {
              flowable = Flowable.error(new XCloudException(jsonObject.optString("message","未知接口异常...")));
            }
          return flowable;
        }
      }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<List<GroupCreateInfo>>() {
        @Override
        public void accept(List<GroupCreateInfo> groupCreateInfos) throws Exception {
          // The group list goes to DemoContext before the IM connection starts.
          DemoContext.getInstance(mContext).setResult(groupCreateInfos);
          connectIM(mMainExtraBean.getToken(), uuid);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          // After a failed sync the error is shown, but the IM connection and conversation list
          // still come up.
          ToastUtils.showToast(LoginManager.getInstance().generateError(throwable));
          connectIM(mMainExtraBean.getToken(), uuid);
        }
      });
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Cancels a sync still in progress, so its consumers do not run after destruction.
    if (mDisposable != null && !mDisposable.isDisposed()) {
      mDisposable.dispose();
    }
  }

  /**
   * Caps token refetches at 3 per fragment instance. The count is never reset, so after three
   * refetches a token error only shows the conversation list.
   */
  private int tokenIncorrectCount = 0;

  /**
   * On an invalid token it refetches and reconnects recursively; every other outcome, and running
   * out of retries, ends by showing the list.
   */
  private void connectIM(String token, final String uuid) {
    RongIM.connect(token, new RongIMClient.ConnectCallback() {
      @Override public void onTokenIncorrect() {
        //无效的token值,重新获取
        if (tokenIncorrectCount < 3) {
          // The counter rises when a request starts, not when it returns. Counts 0, 1 and 2 each
          // trigger a refetch; at 3 the list is shown. That allows at most four connect attempts
          // per fragment.
          HttpMethods.getInstance().reFetchToken(uuid, new EnterBaseSubscriber() {
            @Override public void onSuccess(JSONObject data) {
              String newToken = data.optString("token");
              if (!TextUtils.isEmpty(newToken)) {
                // The new token is saved under "TOKEN" (apply writes asynchronously) before
                // reconnecting with it.
                YspPreferences.getInstance().getSharedPreferences().edit().putString("TOKEN", newToken).apply();
                connectIM(newToken, uuid);
              } else {
                // An empty token goes down the failure path, which shows the list.
                onFailure("token为空");
              }
            }

            @Override public void onFailure(String errorMessage) {
              Log.i("tmp", errorMessage);
              attachConversationFragment();
            }
          });
          tokenIncorrectCount++;
        } else {
          attachConversationFragment();
        }
      }

      @Override public void onError(RongIMClient.ErrorCode errorCode) {
        // Shows both the error's message and its numeric code.
        Toast.makeText(mContext, "错误码" + errorCode.getMessage() + ":" + errorCode.getValue(), Toast.LENGTH_LONG).show();
        attachConversationFragment();   //强制显示UI
      }

      @Override public void onSuccess(String userId) {
        // Setting this flag enables the create-group action in createGroupListener.
        YspPreferences.getInstance().getSharedPreferences().edit().putBoolean("RCSconnectStatus",true).commit();
        RongCloudEvent.getInstance().setOtherListener();   //设置监听
        // Announces the connection on two buses: the app's EventBus and RongContext's own bus.
        EventBus.getDefault().post(new YspEvent.ConnectEvent());
        RongContext.getInstance().getEventBus().post(Event.ConnectEvent.obtain(true));
        attachConversationFragment();
      }
    });
  }

  private void attachConversationFragment() {
    // Hides the loading view before the isAdded check, so it is hidden even when no list is
    // attached.
    rlLoading.setVisibility(View.GONE);
    // A callback that arrives after the fragment has left its activity has no list to show.
    if (!isAdded()) {
      return;
    }
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Reuses a list already in the container by showing it, rather than stacking a second one. The
    // cast assumes the container only ever holds a ConversationListFragment.
    Fragment fragment = fragmentManager.findFragmentById(R.id.fl_conversion_content);
    if (fragment != null) {
      ConversationListFragment conversationFragment = (ConversationListFragment) fragment;
      // commitAllowingStateLoss lets this commit run after the activity has saved its state
      // without throwing.
      transaction.show(conversationFragment).commitAllowingStateLoss();
    } else {
      // The new list is tagged with ConversationListFragment's class name.
      ConversationListFragment conversationFragment = YspConversationListFragment.newInstance(mContext);
      transaction.replace(R.id.fl_conversion_content,
                          conversationFragment, ConversationListFragment.class.getName()).commitAllowingStateLoss();
    }
  }

  /**
   * The state int sits in a nested bundle under "from", key "state"; the listeners above pass 1
   * for group creation and 4 for mass texting.
   */
  public void  startIntent(int state){
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putInt("state",state);
    intent.putExtra("from",bundle);
    intent.setClass(mContext, FriendListActivity.class);
    startActivity(intent);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (hidden) {
      Globals.MESSAGE_FRAGMENT_STATUS = 0;
    } else {
      Globals.MESSAGE_FRAGMENT_STATUS = 1;
    }
  }

  /**
   * A paused fragment counts as not showing messages, even if it is not hidden.
   */
  @Override
  public void onPause() {
    super.onPause();
    Globals.MESSAGE_FRAGMENT_STATUS = 0;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A hidden fragment still resumes with its activity, so visibility is checked here rather than
    // assumed.
    if (isHidden()) {
      Globals.MESSAGE_FRAGMENT_STATUS = 0;
    } else {
      Globals.MESSAGE_FRAGMENT_STATUS = 1;
    }
  }
}
