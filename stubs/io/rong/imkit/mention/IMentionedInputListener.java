// Stand-in for the RongCloud IM kit's @-mention hook (io.rong.imkit.mention.IMentionedInputListener):
// called when "@" is typed in a group conversation's text box.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    /** true if the app handles the mention (e.g. by opening its member picker). */
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
