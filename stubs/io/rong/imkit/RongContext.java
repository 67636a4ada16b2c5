// Stand-in for the RongCloud IM kit's context (io.rong.imkit.RongContext): the application context
// the kit works in, with its event bus and the signed-in user's info.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private UserInfo currentUserInfo;

    private RongContext(Context base) {
        super(base);
    }

    /** Creates the kit's context for the application; later calls for the same one keep it. */
    public static void init(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.getBaseContext() != application) {
            if (instance != null) {
                instance.getEventBus().unregister(instance);
            }
            instance = new RongContext(application);
            instance.getEventBus().register(instance);
        }
    }

    /** null until RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        if (userInfo != null) {
            RongUserInfoManager.getInstance().setUserInfo(userInfo);
        }
    }

    /** The app posts the groups it belongs to after a change; their names go to the cache. */
    public void onEventMainThread(Event.SyncGroupEvent event) {
        for (Group group : event.getGroups()) {
            RongUserInfoManager.getInstance().setGroupInfo(group);
        }
    }
}
