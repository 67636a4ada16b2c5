// Part of the stand-in for the RongCloud IM kit: how a message content is summed up in one line
// in the conversation list, the conversation screen and notifications. The built-in contents have
// their summaries here; another content type registers a provider through
// RongIM.registerMessageTemplate.
package io.rong.imkit;

import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageItemProvider<T extends MessageContent> {

    private static final Map<Class<?>, MessageItemProvider<?>> PROVIDERS = new HashMap<Class<?>, MessageItemProvider<?>>();

    private final Class<T> contentClass;

    protected MessageItemProvider(Class<T> contentClass) {
        this.contentClass = contentClass;
    }

    public abstract CharSequence getContentSummary(T data);

    static void register(MessageItemProvider<?> provider) {
        PROVIDERS.put(provider.contentClass, provider);
    }

    @SuppressWarnings("unchecked")
    public static CharSequence summaryOf(MessageContent content) {
        CharSequence summary = null;
        MessageItemProvider<MessageContent> provider =
                content == null ? null : (MessageItemProvider<MessageContent>) PROVIDERS.get(content.getClass());
        if (provider != null) {
            summary = provider.getContentSummary(content);
        } else if (content instanceof TextMessage) {
            summary = ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            summary = "[图片]";
        } else if (content instanceof VoiceMessage) {
            summary = "[语音]";
        } else if (content instanceof RichContentMessage) {
            summary = ((RichContentMessage) content).getContent();
        } else if (content instanceof LocationMessage) {
            summary = "[位置]";
        } else if (content instanceof FileMessage) {
            summary = "[文件] " + ((FileMessage) content).getName();
        } else if (content instanceof InformationNotificationMessage) {
            summary = ((InformationNotificationMessage) content).getMessage();
        } else if (content instanceof ContactNotificationMessage) {
            summary = ((ContactNotificationMessage) content).getMessage();
        } else if (content instanceof RealTimeLocationStartMessage) {
            summary = "[位置共享]";
        }
        return summary == null ? "" : summary;
    }
}
