/*
 * Defines one static long-click menu entry for the chat UI. Its filter decides which messages show
 * the entry, and its listener starts the forwarding screen.
 */
package io.rong.app.action;

import android.content.Context;
import android.content.Intent;

import com.dravevo.ui.activity.ShareActivity;

import io.rong.imkit.MessageItemLongClickAction;
import io.rong.imkit.model.UIMessage;
import io.rong.message.FileMessage;

/**
 * The app's own entries for the long-click menu of chat messages.
 */
public class CustomlongClickAction {

    /**
     * "转发" on a file message: opens ShareActivity to pick where the message goes, with the
     * message as the "forward_message" extra.
     */
    public static final MessageItemLongClickAction forWardAction = new MessageItemLongClickAction("转发",
            new MessageItemLongClickAction.Filter() {
                @Override
                public boolean filter(UIMessage message) {
                    // Only file messages get the entry; text, image and other contents never show
                    // it.
                    return message.getContent() instanceof FileMessage;
                }
            },
            new MessageItemLongClickAction.MessageItemLongClickListener() {
                @Override
                public boolean onMessageItemLongClick(Context context, UIMessage message) {
                    Intent intent = new Intent(context, ShareActivity.class);
                    // The whole Message is passed, not only its content.
                    intent.putExtra("forward_message", message.getMessage());
                    context.startActivity(intent);
                    // Returning true reports the long click as handled.
                    return true;
                }
            });
}
