/*
 * Groups message event types; ForwardEvent carries the UIMessage being forwarded, which is set in
 * the constructor and can be replaced through its setter.
 */
package io.rong.app.model;

import io.rong.imkit.model.UIMessage;

/**
 * desc :消息事件
 */
public class MessageEvent {
    /**
     * desc :转发的消息事件的一个实体
     */
    public static class ForwardEvent {
        public UIMessage uiMessage;

        public ForwardEvent(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }

        public UIMessage getUiMessage() {
            return uiMessage;
        }

        public void setUiMessage(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }
    }
}
