/*
 * Reads the conversation type and target from the launching URI and sets the title from the URI's
 * title parameter or from local data. It then embeds the IM library's ConversationFragment with
 * the same URI. It registers with EventBus in onCreate and unregisters in onDestroy, so group-name
 * events can update its title. For groups, a title-bar button opens the settings for a result, and
 * a quit result finishes this screen. Pressing back relaunches the app when a notification opened
 * this screen as the only activity in its task.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.EventModelObject;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.SplashActivity;

import io.rong.app.DemoContext;
import io.rong.app.model.GroupCreateInfo;
import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

/**
 * The conversation screen, opened by the view URI rong://<package>/conversation/<type>?targetId=
 * (from the chat lists, notifications and message search). A group conversation offers its
 * settings (GroupMainPageActivity); leaving the group there closes this screen too.
 */
public class DemoActivity extends BaseActivity {

    /**
     * The request code checked in onActivityResult; results for any other request are ignored.
     */
    private static final int REQUEST_GROUP_SETTINGS = 1;
    /**
     * GroupMainPageActivity's result when the current user has left the group.
     */
    private static final int RESULT_GROUP_QUIT = 1005;

    private EnterplorerTitleBar mTitleBar;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        // Pairs with the unregister in onDestroy; without it, the bus would keep this activity
        // after it is destroyed.
        EventBus.getDefault().register(this);
        mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);

        // Assumes the intent carries a data URI; without one, the next line throws
        // NullPointerException.
        Uri uri = getIntent().getData();
        conversationType = Conversation.ConversationType.fromName(uri.getLastPathSegment());
        targetId = uri.getQueryParameter("targetId");
        String title = uri.getQueryParameter("title");
        // An empty or absent title parameter falls back to the local name, which may itself be
        // empty.
        mTitleBar.setTitle(TextUtils.isEmpty(title) ? localTitle() : title);

        if (conversationType == Conversation.ConversationType.GROUP) {
            mTitleBar.setExtrasTitle("设置");
            mTitleBar.setExtraClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupSettings();
                }
            });
        }

        // On recreation the FragmentManager restores the fragment by itself, so adding another
        // here would stack two conversations.
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            fragment.setUri(uri);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_conversation_content, fragment, ConversationFragment.class.getName())
                    .commit();
        }
    }

    /**
     * The group's or the contact's name from the local data.
     */
    private String localTitle() {
        DatabaseUtil dbUtil = new DatabaseUtil();
        // Every type other than GROUP is looked up as a user, and an id unknown to the table gives
        // an empty title.
        if (conversationType == Conversation.ConversationType.GROUP) {
            GroupCreateInfo group = dbUtil.findGroupById(targetId);
            return group != null ? group.getName() : "";
        }
        UserInfo userInfo = dbUtil.queryUserInfoByid(targetId);
        return userInfo != null ? userInfo.getName() : "";
    }

    private void openGroupSettings() {
        // Looks in the store first, then in the table; if neither knows the id, tapping the button
        // does nothing.
        GroupCreateInfo group = DemoContext.getInstance(this).getOneResult(targetId);
        if (group == null) {
            group = new DatabaseUtil().findGroupById(targetId);
        }
        if (group != null) {
            Intent intent = new Intent(this, GroupMainPageActivity.class);
            intent.putExtra("INTENT_GROUP", group);
            startActivityForResult(intent, REQUEST_GROUP_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as returning from the settings without quitting, leaves the
        // conversation open.
        if (requestCode == REQUEST_GROUP_SETTINGS && resultCode == RESULT_GROUP_QUIT) {
            finish();
        }
    }

    /**
     * A group was renamed; the new name is already in DemoContext.
     */
    public void onEventMainThread(EventModelObject event) {
        // Every EventModelObject updates the title of a group conversation, whatever the event
        // carries; other conversation types ignore it.
        if (conversationType == Conversation.ConversationType.GROUP) {
            GroupCreateInfo group = DemoContext.getInstance(this).getOneResult(targetId);
            if (group != null) {
                mTitleBar.setTitle(group.getName());
            }
        }
    }

    /**
     * Opened from a notification ("notificationWhere" false) with nothing of the app behind it:
     * going back starts the app instead of leaving it.
     */
    @Override
    public void onBackPressed() {
        // notificationWhere defaults to true, so an intent without that extra never counts as
        // coming from a notification.
        boolean fromNotification = getIntent().getBooleanExtra("notificationState", false)
                && !getIntent().getBooleanExtra("notificationWhere", true);
        // isTaskRoot is true when no other activity lies below this one in its task.
        if (fromNotification && isTaskRoot()) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        // The splash screen is started before this one finishes, so going back reopens the app
        // rather than closing it.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
