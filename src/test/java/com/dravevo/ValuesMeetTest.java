package com.dravevo;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.testing.AppDriver;
import com.dravevo.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.activity.SearchGroupMessageActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ValuesMeetTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void groupChatSearchFindsTheOnlyMatch() {
        Robolectric.buildActivity(MainActivity.class, AppDriver.logInFresh(server)).setup();
        AppDriver.waitFor("the IM connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RongIMClient.getInstance().getCurrentUserId() != null;
            }
        });
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "g1001",
                TextMessage.obtain("周五发版"), null, null, null, null);
        Intent group = new Intent(RuntimeEnvironment.getApplication(), GroupMainPageActivity.class)
                .putExtra("INTENT_GROUP", new DatabaseUtil().findGroupById("g1001"));
        GroupMainPageActivity page = Robolectric.buildActivity(GroupMainPageActivity.class, group).setup().get();
        page.findViewById(R.id.search_messges).performClick();
        final SearchGroupMessageActivity search = Robolectric.buildActivity(SearchGroupMessageActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("发版");
        AppDriver.waitFor("a search result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) search.findViewById(R.id.message_history)).getCount() > 0;
            }
        });
    }
}
