/*
 * Shows a message screen that connects to the RongIM server with a token and uuid from the
 * launching intent, then shows a conversation list fragment. When the token is rejected, it
 * fetches a new one, saves it under "TOKEN" and reconnects, at most three times. A connection
 * error or a failed fetch still attaches the list. A successful connection records the connected
 * state and posts connect events to two event buses before attaching the list.
 */
package com.dravevo.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.fragment.YspConversationListFragment;

import io.rong.app.RongCloudEvent;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

public class StandEditionMessageActivity extends BaseActivity {
  @Bind(R.id.et_title_bar) protected EnterplorerTitleBar mTitleBar;
  /**
   * Counts token refetches across the recursive rongIMConnect calls; it is never reset.
   */
  private int tokenIncorrectCount = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stand_edition);
    ButterKnife.bind(this);
    mTitleBar.setTitle("消息");
    String token = getIntent().getStringExtra("token");
    String uuid = getIntent().getStringExtra("uuid");
    rongIMConnect(token, uuid);
  }


  private void rongIMConnect(String token, final String uuid) {
    //连接融云服务器，token 无效时最多重新获取 3 次
    RongIM.connect(token, new RongIMClient.ConnectCallback() {
      @Override public void onTokenIncorrect() {
        // Once the count reaches 3, this callback returns without fetching a token or attaching
        // the list.
        if (tokenIncorrectCount < 3) {
          HttpMethods.getInstance().reFetchToken(uuid, new EnterBaseSubscriber() {
            @Override public void onSuccess(JSONObject data) {
              String newToken = data.optString("token");
              if (!TextUtils.isEmpty(newToken)) {
                YspPreferences.getInstance().getSharedPreferences().edit().putString("TOKEN", newToken).apply();
                rongIMConnect(newToken, uuid);
              } else {
                // An empty token goes down the failure path, which still attaches the list.
                onFailure("token为空");
              }
            }

            @Override public void onFailure(String errorMessage) {
              attachConversationFragment();
            }
          });
          // Incremented as soon as the request is issued, before its result arrives.
          tokenIncorrectCount++;
        }
      }

      @Override public void onError(RongIMClient.ErrorCode arg0) {
        attachConversationFragment();
      }

      @Override public void onSuccess(String arg0) {
        // Stores the connected flag, then notifies both the app event bus and the RongIM context
        // bus.
        YspPreferences.getInstance().getSharedPreferences().edit().putBoolean("RCSconnectStatus", true).apply();
        RongCloudEvent.getInstance().setOtherListener();
        EventBus.getDefault().post(new YspEvent.ConnectEvent());
        RongContext.getInstance().getEventBus().post(
            Event.ConnectEvent.obtain(true));
        attachConversationFragment();
      }
    });

  }

  private void attachConversationFragment() {

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Reuses a fragment already in the container, for example when the list was attached once
    // before, instead of adding a second one.
    Fragment fragment = fragmentManager.findFragmentById(R.id.fl_conversion_content);
    if (fragment != null) {
      ConversationListFragment messageFragment = (ConversationListFragment) fragment;
      // commitAllowingStateLoss is used because this can run from a connection or network callback
      // after the activity's state has been saved.
      transaction.show(messageFragment).commitAllowingStateLoss();
    } else {
      ConversationListFragment mConversationListFragment = YspConversationListFragment.newInstance(this);
      transaction.replace(R.id.fl_conversion_content, mConversationListFragment,
          ConversationListFragment.class.getName()).commitAllowingStateLoss();
    }
  }
}
