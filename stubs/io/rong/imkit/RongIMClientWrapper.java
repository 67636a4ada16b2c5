// Stand-in for the RongCloud IM kit's client wrapper (io.rong.imkit.RongIMClientWrapper), the
// client as RongIM.getRongIMClient() hands it out.
package io.rong.imkit;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.List;

public class RongIMClientWrapper {

    RongIMClientWrapper() {
    }

    /** The conversations, latest first; null when not connected. */
    public List<Conversation> getConversationList() {
        return RongIMClient.getInstance().getConversationList();
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().clearMessages(type, targetId);
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().removeConversation(type, targetId);
    }

    /** Leaves the group: its info is dropped from the cache. */
    public void quitGroup(String groupId, RongIMClient.OperationCallback callback) {
        if (RongIMClient.getInstance().getCurrentUserId() == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        RongUserInfoManager.getInstance().removeGroupInfo(groupId);
        callback.onSuccess();
    }

    /** Takes the groups the user belongs to: their names and portraits go to the cache. */
    public void syncGroup(List<Group> groups, RongIMClient.OperationCallback callback) {
        if (RongIMClient.getInstance().getCurrentUserId() == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        for (Group group : groups) {
            RongUserInfoManager.getInstance().setGroupInfo(group);
        }
        callback.onSuccess();
    }
}
